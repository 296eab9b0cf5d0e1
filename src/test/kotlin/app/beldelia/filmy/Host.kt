package app.beldelia.filmy

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.activities.LoadingActivity
import app.beldelia.filmy.activities.MainActivity
import app.beldelia.filmy.utils.API
import app.beldelia.kotlinutils.TinyDB
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.Socket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The host's part: the stand-in movie API on a port of its own, the app started from its launcher,
 * and the main looper run while background work finishes.
 */
object StubApi {
    /**
     * A port apart from the app's default baseUrl.
     */
    private const val PORT = 18089
    private var server: Process? = null

    fun start() {
        // Set before the alive check, so every start points the app at the stub, even when the
        // server is already up.
        API.baseUrl = "http://localhost:$PORT"
        // One server is shared by every test in the JVM; a live one is reused.
        if (server?.isAlive == true) return
        // Output is discarded so a full pipe cannot stall the server; the shutdown hook ends it
        // when the JVM exits.
        server = ProcessBuilder("python3", "stubs/api/server.py", "stubs/api/movies.json", "$PORT")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            .also { process -> Runtime.getRuntime().addShutdownHook(Thread { process.destroy() }) }
        // The server is ready once it accepts a connection.
        waitUntil { runCatching { Socket("localhost", PORT).close() }.isSuccess }
    }

    fun stop() {
        server?.destroy()
        // Waits for the process to exit, so the port is closed when stop returns.
        server?.waitFor()
    }
}

fun <T : Any> waitFor(get: () -> T?): T {
    // Fifteen seconds in all before "timed out".
    val end = System.currentTimeMillis() + 15000
    while (true) {
        // Advances the main looper 10 ms between checks, so posted UI work and answers are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        // Real time for background threads to make progress.
        Thread.sleep(10)
    }
}

fun waitUntil(condition: () -> Boolean) {
    // False counts as not yet, because waitFor waits for a non-null value.
    waitFor { condition().takeIf { it } }
}

/** Runs the main looper for a second, so that answers still on their way arrive. */
fun settle() {
    val end = System.currentTimeMillis() + 1000
    waitUntil { System.currentTimeMillis() > end }
}

/** Starts the launcher activity and the MainActivity that it opens. */
fun launchApp(): MainActivity {
    StubApi.start()
    val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
    // LoadingActivity starts MainActivity only after its own work, so that intent is awaited.
    val intent = waitFor { shadowOf(loading).nextStartedActivity }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Opens MainActivity as LoadingActivity does, past the disclaimer, which DisclaimerTest covers. */
fun startMain(withApi: Boolean = true): MainActivity {
    if (withApi) StubApi.start()
    // Marks the disclaimer as shown, so it does not open over the tests.
    TinyDB(RuntimeEnvironment.getApplication()).putBoolean("is_disclaimer_shown", true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun <T> inBackground(block: () -> T): T {
    var result: T? = null
    // join waits for block and makes its result visible to this thread.
    thread { result = block() }.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/** Each row of a list, bound as the list binds it. */
fun rows(list: RecyclerView): List<View> {
    val adapter = list.adapter ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView
    }
}

/**
 * Defaults to each row's title view.
 */
fun texts(list: RecyclerView, id: Int = R.id.titleView) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

/** Taps a movie card in Home's first row, newest first, and gives the intent that it starts. */
fun tapHomeCard(main: MainActivity, position: Int): Intent {
    val row = main.findViewById<RecyclerView>(R.id.recentUploadsRecyclerView)
    waitUntil { row.adapter != null }
    rows(row)[position].findViewById<View>(R.id.rootView).performClick()
    // The intent is only captured, not started; callers open it themselves.
    return shadowOf(main).nextStartedActivity
}
