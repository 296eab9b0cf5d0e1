/*
 * Tests DetailActivity as opened from a Home card: the details it shows, Watch recording history
 * and starting the video, the toolbar heart toggling favourites, and Share. Each test starts
 * MainActivity against StubApi, taps a card, and launches DetailActivity with the resulting
 * intent, sometimes after editing its extras. waitUntil runs the main looper while database and
 * network work finishes.
 */
package app.beldelia.filmy

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.beldelia.filmy.activities.DetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * Built once per test instance, so every test starts MainActivity with StubApi running and the
     * disclaimer flag set.
     */
    private val main = startMain()

    /** The newest movie's card on Home: "The Long Summer" */
    private fun cardIntent() = tapHomeCard(main, 0)

    /**
     * Defaults to the newest card's intent. Tests pass an altered copy to cover missing or broken
     * extras.
     */
    private fun open(intent: Intent = cardIntent()) =
        Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()

    /**
     * The DAO query runs on a separate thread and is joined, which keeps it off the main thread.
     */
    private fun history(detail: DetailActivity) = inBackground { detail.historyDatabase.dao().getMovies() }

    @Test
    fun `a tapped card opens its details with cover, release date, cast and crew`() {
        val detail = open()
        assertEquals("The Long Summer", detail.findViewById<TextView>(R.id.titleView).text)
        assertEquals("2020-01-15", detail.findViewById<TextView>(R.id.releaseDateView).text)
        assertEquals(listOf("Sivakarthikeyan"), texts(detail.findViewById(R.id.castsRecyclerView), R.id.nameView))
        assertEquals(listOf("Anirudh"), texts(detail.findViewById(R.id.crewsRecyclerView), R.id.nameView))
        // The cover arrives asynchronously, so the test polls for it instead of asserting at once.
        waitUntil { detail.findViewById<ImageView>(R.id.coverImageView).drawable != null }
    }

    @Test
    fun `a cover that fails to load leaves the details running`() {
        // The cover points at StubApi's port with a path the test expects to fail. settle then
        // lets the failed load arrive before the title is checked.
        val detail = open(cardIntent().putExtra("cover", "http://localhost:18089/missing.png"))
        settle()
        assertEquals("The Long Summer", detail.findViewById<TextView>(R.id.titleView).text)
    }

    @Test
    fun `Watch records the movie in history and opens its video, also when watched again`() {
        val detail = open()
        // Two clicks check that watching again still opens the video and leaves a single history
        // row, not two.
        repeat(2) {
            detail.findViewById<TextView>(R.id.watchBtn).performClick()
            assertEquals("vnd.youtube:dE3fG5hI7jK", shadowOf(detail).nextStartedActivity.dataString)
        }
        waitUntil { history(detail).map { it.title } == listOf("The Long Summer") }
    }

    @Test
    fun `a movie without release date or video id shows Unknown, and Watch says so but still records it`() {
        // With both extras removed, the release date falls back to Unknown and Watch shows a toast
        // instead of starting an activity.
        val detail = open(cardIntent().apply { removeExtra("releaseDate"); removeExtra("videoId") })
        assertEquals("Unknown", detail.findViewById<TextView>(R.id.releaseDateView).text)
        detail.findViewById<TextView>(R.id.watchBtn).performClick()
        assertEquals("Movie not found", ShadowToast.getTextOfLatestToast())
        waitUntil { history(detail).size == 1 }
    }

    @Test
    fun `the heart adds the movie to favourites and removes it again, its icon showing the state`() {
        val icon = { detail: DetailActivity ->
            shadowOf(detail.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuFavorite).icon).createdFromResId
        }
        val detail = open()
        assertEquals(R.drawable.ic_favorite_inactive, icon(detail))
        detail.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFavorite, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Added to favorite" }
        assertEquals(R.drawable.ic_favorite, icon(detail))

        // A second DetailActivity for the same movie has to read the favourite back from the
        // database, so the test waits for its icon instead of checking it at once.
        val reopened = open()
        waitUntil { icon(reopened) == R.drawable.ic_favorite }
        reopened.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuFavorite, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Removed from favorite" }
        assertEquals(R.drawable.ic_favorite_inactive, icon(reopened))
        // Removal is checked in Room as well, not only through the icon.
        assertEquals(null, inBackground { reopened.favoriteDatabase.dao().getMovie(14) })
    }

    @Test
    fun `Share opens a chooser with the share text`() {
        val detail = open()
        detail.findViewById<TextView>(R.id.shareBtn).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("details?id=app.beldelia.filmy"))
    }
}
