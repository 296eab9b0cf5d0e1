/*
 * Shows the saved watch history as a three-column movie grid, with a placeholder text when nothing
 * is stored. onCreateView binds the views and opens the Room database before it calls update.
 * update reads the list from the DAO and then, through onUiThread, builds a fresh adapter and
 * layout manager and toggles the placeholder, so calling it again later refreshes the whole grid.
 */
package app.beldelia.filmy.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.MovieAdapter
import app.beldelia.filmy.databases.HistoryDatabase
import app.beldelia.kotlinutils.async
import app.beldelia.kotlinutils.onUiThread

class HistoryFragment : Fragment() {

    lateinit var hisRecyclerView: RecyclerView
    lateinit var historyDatabase: HistoryDatabase
    lateinit var nothingView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view =  inflater.inflate(R.layout.fragment_history, container, false)

        hisRecyclerView = view.findViewById(R.id.hisRecyclerView)
        nothingView = view.findViewById(R.id.nothingView)

        // fallbackToDestructiveMigration makes a schema version change wipe the stored history
        // rather than fail to open, and a new database instance is built each time the view is
        // created.
        historyDatabase = Room
            .databaseBuilder(requireContext(), HistoryDatabase::class.java, "HistoryDatabase")
            .fallbackToDestructiveMigration()
            .build()

        update()

        return view
    }

    fun update() {
        async {
            // Room refuses queries on the main thread by default, so the read sits inside async
            // while every view change goes through onUiThread.
            val movies = historyDatabase.dao().getMovies()
            onUiThread {
                hisRecyclerView.adapter = MovieAdapter(requireContext(), movies, isGrid = true)
                hisRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
                if (movies.isEmpty()) {
                    nothingView.visibility = View.VISIBLE
                }
                else {
                    nothingView.visibility = View.GONE
                }
            }
        }
    }
}
