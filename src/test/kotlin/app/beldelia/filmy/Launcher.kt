package app.beldelia.filmy

import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric as a device would and prints what the Home tab shows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val main = launchApp()
        val rows = listOf(R.id.recentUploadsRecyclerView, R.id.latestUploadsRecyclerView,
            R.id.recyclerView1950, R.id.recyclerView90s, R.id.recyclerView20s)
            .map { main.findViewById<RecyclerView>(it) }
        // Rows fill as their answers arrive, so the adapters are awaited before printing.
        waitUntil { rows.all { it.adapter != null } }
        for (row in rows) {
            // Each row is labelled by its view id's resource name.
            println(main.resources.getResourceEntryName(row.id) + ": " + texts(row).joinToString(", "))
        }
    }
}
