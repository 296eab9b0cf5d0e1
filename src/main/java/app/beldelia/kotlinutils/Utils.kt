package app.beldelia.kotlinutils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import kotlin.concurrent.thread

/**
 * Runs block on a new background thread.
 */
fun async(block: () -> Unit) {
    thread { block() }
}

/**
 * Runs block and swallows anything it throws.
 */
fun ignore(block: () -> Unit) {
    // Only Exception is caught, so Errors still propagate.
    try {
        block()
    } catch (e: Exception) {
    }
}

/**
 * Posts block to the main thread; works from anywhere, not only inside an activity.
 */
fun onUiThread(block: () -> Unit) {
    // Always runs later, even when called on the main thread.
    Handler(Looper.getMainLooper()).post(block)
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
