package app.beldelia.filmy

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private val main = startMain()
    private val grid = main.findViewById<RecyclerView>(R.id.exploreRecyclerView)

    private fun openExplore() {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.bottomNavExplore
        waitUntil { grid.childCount == 6 }
    }

    @Test
    fun `Explore shows page one and loads the next pages on a scroll to the end`() {
        openExplore()
        assertEquals("The Long Summer", texts(grid)[0])
        grid.smoothScrollToPosition(grid.adapter!!.itemCount - 1)
        waitUntil { grid.adapter!!.itemCount == 12 }
        grid.smoothScrollToPosition(grid.adapter!!.itemCount - 1)
        waitUntil { grid.adapter!!.itemCount == 14 }
        assertEquals("Silent River", texts(grid).last())
    }

    @Test
    fun `the filter item shows on Explore only and reloads the grid with a year's movies`() {
        val filter = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter)
        assertFalse(filter.isVisible)
        openExplore()
        waitUntil { main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter).isVisible }
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1994 - 1950 + 1)
        waitUntil { texts(grid) == listOf("River Song") }
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFilter, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { grid.adapter!!.itemCount == 6 }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.bottomNavHome
        waitUntil { !main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFilter).isVisible }
    }
}
