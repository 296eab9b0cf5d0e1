/*
 * Tests the Explore tab of MainActivity: paged loading of its grid, the year filter in the
 * toolbar, and what a recreated activity shows. openExplore selects the tab through the bottom bar
 * and waits for a first page of six cards. Later steps compare adapter counts and bound titles
 * after the main looper has run.
 */
package app.beldelia.filmy

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.activities.MainActivity
import app.beldelia.filmy.fragments.ExploreFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private val main = startMain()
    private val grid = main.findViewById<RecyclerView>(R.id.exploreRecyclerView)

    private fun openExplore() {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.bottomNavExplore
        // Six is the first page's card count. Later pages are checked at 12 and then 14.
        waitUntil { grid.childCount == 6 }
    }

    @Test
    fun `Explore shows page one and loads the next pages on a scroll to the end`() {
        openExplore()
        assertEquals("The Long Summer", texts(grid)[0])
        // Scrolling to the last card is what requests the next page, so each scroll is followed by
        // a wait for the larger count.
        grid.smoothScrollToPosition(grid.adapter!!.itemCount - 1)
        waitUntil { grid.adapter!!.itemCount == 12 }
        grid.smoothScrollToPosition(grid.adapter!!.itemCount - 1)
        waitUntil { grid.adapter!!.itemCount == 14 }
        assertEquals("Silent River", texts(grid).last())
    }

    @Test
    fun `the filter item shows on Explore only and reloads the grid with a year's movies, also while a page loads`() {
        // The filter item is in the toolbar menu from the start but stays hidden until Explore
        // shows.
        val filter = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter)
        assertFalse(filter.isVisible)
        openExplore()
        waitUntil { main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter).isVisible }
        val pick = { item: Int ->
            main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        }
        // The first pick starts a load that is still running when the second pick, for 1994,
        // arrives.
        pick(0)
        // Items after the first are years counted from 1950, so 1994 sits at 1994 - 1950 + 1 = 45.
        pick(1994 - 1950 + 1)
        waitUntil { texts(grid) == listOf("River Song") }
        // settle lets any late answer from the first pick arrive, and that answer must not replace
        // the 1994 result.
        settle()
        assertEquals(listOf("River Song"), texts(grid))
        // pageNum is read from the single ExploreFragment and must be 2 after the one filtered
        // page.
        assertEquals(2, main.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single().pageNum)
        pick(0)
        waitUntil { grid.adapter!!.itemCount == 6 }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.bottomNavHome
        waitUntil { !main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter).isVisible }
    }

    @Test
    fun `a recreated MainActivity shows Home alone, not beside the page that was open, and selects it`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.bottomNavExplore
        // waitFor with a constant value runs the main looper once for 10 ms, which lets posted
        // work run.
        waitFor { "idle" }
        val recreated = controller.recreate().get()
        waitFor { "idle" }
        val pages = recreated.supportFragmentManager.fragments
        // Four fragments survive recreation, but only HomeFragment may be visible, and Home must
        // be the selected tab.
        assertEquals(listOf("HomeFragment"), pages.filter { !it.isHidden }.map { it.javaClass.simpleName })
        assertEquals(4, pages.size)
        assertEquals(R.id.bottomNavHome, recreated.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }
}
