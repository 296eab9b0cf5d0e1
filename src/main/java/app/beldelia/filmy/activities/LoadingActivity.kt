/*
 * Shows a loading screen while a background thread trims the Room history database to the first
 * 500 movies returned by getMovies, then waits one second and opens MainActivity on the UI thread.
 */
package app.beldelia.filmy.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import app.beldelia.filmy.R
import app.beldelia.filmy.databases.HistoryDatabase
import kotlin.concurrent.thread

class LoadingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        val historyDatabase = Room.databaseBuilder(
            this,
            HistoryDatabase::class.java,
            "HistoryDatabase"
        ).fallbackToDestructiveMigration().build()


        thread {
            var i = 1
            for (movie in historyDatabase.dao().getMovies()) {
                // With i counting from 1, the 501st movie and later are removed, so a list of 500
                // or fewer loses nothing.
                if (i > 500) {
                    historyDatabase.dao().removeMovie(movie)
                }
                i++
            }

            Thread.sleep(1000)

            runOnUiThread {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
    }
}
