/*
 * Tests MainActivity's toolbar menu, its navigation drawer and the disclaimer dialog. Feedback in
 * either place must open the same store address, held in feedback, and Share must open a chooser.
 * The disclaimer test starts MainActivity without startMain, so the disclaimer flag stays unset
 * and the dialog appears.
 */
package app.beldelia.filmy

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import app.beldelia.filmy.activities.MainActivity
import app.beldelia.kotlinutils.TinyDB
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity's options menu, its drawer and the disclaimer. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val feedback = "market://details?id=app.beldelia.filmy"

    @Test
    fun `Feedback in the options menu opens the store page`() {
        val main = startMain()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFeedback, 0)
        assertEquals(feedback, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun `the menu icon opens the drawer, whose Share and Feedback start their intents and close it`() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The navigation icon is found as the toolbar's first ImageButton child.
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        // Robolectric draws nothing, so the drawer's slide is stepped here as each frame's draw would
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) }
        // Share is triggered while the drawer is open, and the drawer must then close on its own.
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.navShare, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.START) }
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.navFeedback, 0)
        assertEquals(feedback, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun `the disclaimer shows on the first start only, once understood`() {
        StubApi.start()
        // This test skips startMain, so is_disclaimer_shown is still false and the disclaimer is
        // the latest dialog right after setup.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val disclaimer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app().getString(R.string.disclaimer_title), shadowOf(disclaimer).title)
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The main looper is idled so that work queued by the click finishes before the flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(TinyDB(app()).getBoolean("is_disclaimer_shown"))
        // Clearing the shown dialogs means the next check sees only dialogs from the second start.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    private fun app() = RuntimeEnvironment.getApplication()
}
