/*
 * Tests Home's rows of movies. In one case they are reached through the launcher's
 * LoadingActivity; in the other they are filled after a network error, once Try Again is pressed
 * with the API back up.
 */
package app.beldelia.filmy

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun `the launcher leads to MainActivity whose Home rows hold the API's movies`() {
        val main = launchApp()
        // Waiting for the scroll view to become visible lets the rows fill before their titles are
        // read.
        waitUntil { main.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        val row = { id: Int -> texts(main.findViewById<RecyclerView>(id)) }
        assertEquals(10, row(R.id.recentUploadsRecyclerView).size)
        assertEquals("The Long Summer", row(R.id.latestUploadsRecyclerView)[0])
        assertEquals(listOf("Monsoon Road", "The Lamp Seller", "Golden Harvest", "Silent River"), row(R.id.recyclerView1950))
        assertEquals(listOf("Night Bus", "River Song", "City of Kites"), row(R.id.recyclerView90s))
        assertEquals(7, row(R.id.recyclerView20s).size)
    }

    @Test
    fun `a network error offers Try Again, which fills the rows once the API answers`() {
        StubApi.start()
        // Starting and then stopping sets API.baseUrl to StubApi's port but leaves nothing
        // listening there, so requests fail with a connection error.
        StubApi.stop() // the app points at the API, whose server is down
        val main = startMain(withApi = false)
        // Two error dialogs are expected, and both must be showing at the same time before the
        // test continues.
        val errors = waitFor {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .filter { shadowOf(it).title == "Network Error!" && it.isShowing }.takeIf { it.size == 2 }
        }
        StubApi.start()
        // Each dialog's positive button retries, and no dialog may stay open afterwards.
        errors.forEach { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitUntil { main.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        assertEquals(10, texts(main.findViewById(R.id.recentUploadsRecyclerView)).size)
        assertTrue(errors.none { it.isShowing })
    }
}
