package app.beldelia.filmy.utils

import java.net.URL
import kotlin.concurrent.thread

/**
 * Client of the movie web API. `get(path).then { it.text }.catch { }` fetches baseUrl + path on a
 * background thread once catch is given; then runs there with the response, and catch receives any
 * failure, one thrown inside the then block included.
 */
object API {
    /** Address of the movie web API */
    var baseUrl = "http://localhost:8089"

    fun get(path: String) = Request(baseUrl + path)

    class Response(val text: String?)

    class Request(private val url: String) {
        // The default does nothing, so a request without then still fetches and only reports
        // failures.
        private var onResponse: (Response) -> Unit = {}

        fun then(block: (Response) -> Unit) = apply { onResponse = block }

        // Nothing is fetched until catch is called, so a Request without catch never runs.
        fun catch(block: (Exception) -> Unit) {
            thread {
                try {
                    onResponse(Response(URL(url).readText()))
                } catch (e: Exception) {
                    // Runs on the background thread, not the main thread.
                    block(e)
                }
            }
        }
    }
}
