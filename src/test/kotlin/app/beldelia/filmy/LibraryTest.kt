/*
 * Tests the Favourites and History tabs against Room, and the history trim done at start. Cards
 * are opened through Home's first row and acted on in DetailActivity. Each write is awaited by
 * reading the DAO on another thread before the tab is shown.
 */
package app.beldelia.filmy

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.beldelia.filmy.activities.DetailActivity
import app.beldelia.filmy.activities.LoadingActivity
import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.databases.HistoryDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Favourites and History tabs, read from Room, and the history trim at start. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val main = startMain()

    private fun openCard(position: Int): DetailActivity =
        Robolectric.buildActivity(DetailActivity::class.java, tapHomeCard(main, position)).setup().get()

    /**
     * Home is selected first, so choosing the tab is always a switch away from Home.
     */
    private fun showTab(tab: Int, grid: Int): RecyclerView {
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bar.selectedItemId = R.id.bottomNavHome
        bar.selectedItemId = tab
        return main.findViewById(grid)
    }

    /**
     * The nothing view is looked up in the grid's parent, because both tabs' parents hold one with
     * the same id.
     */
    private fun nothingShown(grid: Int) =
        (main.findViewById<View>(grid).parent as View).findViewById<View>(R.id.nothingView).visibility == View.VISIBLE

    @Test
    fun `the History tab shows the watched movies newest first, and the nothing text when empty`() {
        waitUntil { nothingShown(R.id.hisRecyclerView) }
        // The order is card 1, then card 0, then card 1 again. The repeat must move Salt and Rain
        // back to newest, not add a second row.
        for (position in listOf(1, 0, 1)) {
            val detail = openCard(position)
            detail.findViewById<TextView>(R.id.watchBtn).performClick()
            // Each watch is awaited until that movie is the newest history row, so the next watch
            // cannot overtake it.
            waitUntil { inBackground { detail.historyDatabase.dao().getMovies() }.firstOrNull()?.id == detail.movie.id }
        }
        val grid = showTab(R.id.bottomNavHistory, R.id.hisRecyclerView)
        waitUntil { texts(grid) == listOf("Salt and Rain", "The Long Summer") }
        assertEquals(false, nothingShown(R.id.hisRecyclerView))
    }

    @Test
    fun `the Favourites tab shows the favourite movies newest first, and the nothing text when empty`() {
        waitUntil { nothingShown(R.id.favRecyclerView) }
        for (position in listOf(0, 1)) {
            val detail = openCard(position)
            detail.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFavorite, 0)
            waitUntil { inBackground { detail.favoriteDatabase.dao().getMovies() }.firstOrNull()?.id == detail.movie.id }
        }
        val grid = showTab(R.id.bottomNavFavorite, R.id.favRecyclerView)
        // Card 1 was favourited last, so Salt and Rain comes first.
        waitUntil { texts(grid) == listOf("Salt and Rain", "The Long Summer") }
        assertEquals(false, nothingShown(R.id.favRecyclerView))
    }

    @Test
    fun `the start keeps the 500 newest history rows`() {
        // A second Room handle on the same database file lets the test fill history before
        // LoadingActivity runs.
        val history = Room.databaseBuilder(main, HistoryDatabase::class.java, "HistoryDatabase").build()
        inBackground {
            // This inserts 502 rows with ids 1 to 502. The trim must drop the two oldest, ids 1
            // and 2, leaving 500 rows from 502 down to 3.
            for (id in 1..502) history.dao().putMovie(Movie(id, "[]", "", "[]", null, "", null, "Movie $id", null, 2000))
        }
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        waitFor { shadowOf(loading).nextStartedActivity }
        val kept = inBackground { history.dao().getMovies() }.map { it.id }
        assertEquals((502 downTo 3).toList(), kept)
    }
}
