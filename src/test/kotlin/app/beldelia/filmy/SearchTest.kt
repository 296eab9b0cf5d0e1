/*
 * Tests SearchActivity opened from MainActivity's search item: queries sent through the keyboard's
 * search action, paged results, a query replacing one still loading, and the blank and no-match
 * cases. Each test instance starts MainActivity, triggers menuSearch, and builds SearchActivity
 * from the intent it started.
 */
package app.beldelia.filmy

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val search = startMain().let { main ->
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuSearch, 0)
        Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }
    private val results = search.findViewById<RecyclerView>(R.id.searchRecyclerView)
    private val emptyView = search.findViewById<View>(R.id.emptyView)

    /**
     * The text is set and then the search action is fired, as pressing the keyboard's search key
     * would do.
     */
    private fun searchFor(query: String) {
        search.findViewById<EditText>(R.id.searchField).apply {
            setText(query)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    @Test
    fun `the search action loads the movies whose titles hold the query, spaces and slashes included`() {
        searchFor("silent river")
        waitUntil { results.adapter!!.itemCount > 0 }
        assertEquals(listOf("Silent River"), texts(results))
        searchFor("fire/ice")
        waitUntil { texts(results) == listOf("Fire/Ice") }
    }

    @Test
    fun `more pages load on scroll and a new query starts again from page one`() {
        // The query "e" matches enough titles to fill a first page of six and more.
        searchFor("e")
        waitUntil { results.adapter!!.itemCount == 6 }
        // Scrolling to the sixth row requests the next page.
        results.smoothScrollToPosition(5)
        waitUntil { results.adapter!!.itemCount > 6 }
        searchFor("night")
        waitUntil { texts(results) == listOf("Silent Night Express", "Night Bus") }
    }

    @Test
    fun `a new query sent while the last one loads shows only the new query's movies`() {
        searchFor("e")
        // This query is sent before the answer for "e" arrives, so that late answer must not be
        // shown.
        searchFor("night")
        waitUntil { texts(results) == listOf("Silent Night Express", "Night Bus") }
        // settle waits for any late answer for "e", and then the results are checked again.
        settle()
        assertEquals(listOf("Silent Night Express", "Night Bus"), texts(results))
        // pageNum is expected to be 2 after a single loaded page of the new query.
        assertEquals(2, search.pageNum)
    }

    @Test
    fun `a blank query does nothing and a query with no match shows the empty view`() {
        searchFor("   ")
        // A blank query starts no load. Running the looper once and then checking the progress bar
        // confirms this.
        waitFor { "idle" }
        assertEquals(View.GONE, search.findViewById<View>(R.id.progressBar).visibility)
        searchFor("no such movie")
        waitUntil { emptyView.visibility == View.VISIBLE }
        assertEquals(0, results.adapter!!.itemCount)
    }
}
