/*
 * Runs a paged movie search over a three-column grid. Submitting the search field starts a new
 * query, and scrolling to the bottom fetches the next page; both paths go through performSearch.
 * performSearch calls the API, turns the JSON page into Movie objects and appends them to the
 * movies list that the adapter shows. pageNum, isLoaded and isNextExists are shared between the
 * scroll listener and the response handler: a request clears isLoaded, and only an accepted
 * response sets it again and advances pageNum.
 */
package app.beldelia.filmy.activities

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.MovieAdapter
import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.utils.API
import app.beldelia.filmy.utils.Ads
import app.beldelia.kotlinutils.newDialog
import app.beldelia.kotlinutils.onUiThread
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.json.JSONObject

class SearchActivity: AppCompatActivity() {
    /**
     * Trimmed text of the last submitted search, used both in the request path and to recognise
     * stale responses.
     */
    private var query = ""
    /**
     * Next page to request: reset to 1 on a new search and incremented after each accepted page,
     * so it is 2 once the first page has arrived.
     */
    var pageNum = 1
    /**
     * False while a request is pending, so the scroll listener cannot start a second request for
     * the same page.
     */
    var isLoaded = false
    var isNextExists = false
    /**
     * Shared with the adapter and changed in place, so every change must be followed by a notify
     * call.
     */
    val movies = ArrayList<Movie>()
    private lateinit var movieAdapter: MovieAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.ic_back_arrow)
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                finish()
            }

        findViewById<EditText>(R.id.searchField)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = findViewById<EditText>(R.id.searchField)
                        .text.toString().trim()
                    // A blank or whitespace-only query starts no request, but the action is still
                    // consumed.
                    if (query != "") {
                        performSearch(true)
                    }
                    true
                } else {
                    false
                }
            }


        movieAdapter = MovieAdapter(this, movies, true)
        findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            layoutManager = GridLayoutManager(this@SearchActivity, 3)
            adapter = movieAdapter
        }
        findViewById<RecyclerView>(R.id.searchRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Load the next page once the list is scrolled to the bottom
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom edge, and waiting for the idle
                // state fires this once per scroll stop rather than on every frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isLoaded && isNextExists)
                        performSearch()
                }
            }
        })
    }

    private fun performSearch(isReset: Boolean = false) {
        // Cleared before the request so bottom scrolls during the request are ignored.
        isLoaded = false
        if (isReset) {
            // A new search empties the grid and restarts from page 1.
            movies.clear()
            movieAdapter.notifyDataSetChanged()
            pageNum = 1
            Ads.showInterstitial()
            Ads.loadInterstitial()
        }

        hideKeyboardFrom(findViewById<EditText>(R.id.searchField))
        findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Snapshot of the request. If "cat" page 1 is still pending when "dog" is submitted,
        // ("cat", 1) no longer equals ("dog", 1) and that reply is discarded.
        val requested = query to pageNum
        // Uri.encode keeps spaces and slashes from breaking the path, so "star wars" is sent as
        // "star%20wars".
        API.get("/search/${Uri.encode(query)}/${pageNum}")
            .then {
                val res = JSONObject(it.text!!)
                val nextExists = res.getBoolean("is_next_exists")
                val newMovies = res.getJSONArray("movies")
                // Parsed into a separate list so that movies is touched only inside the UI-thread
                // block, after the stale check.
                val page = ArrayList<Movie>()
                for (i in 0 until newMovies.length()) {
                    val element = newMovies.getJSONObject(i)
                    page.add(Movie(
                        id = element.getInt("id"),
                        casts = element.getString("casts"),
                        cover = element.getString("cover"),
                        crews = element.getString("crews"),
                        duration = element.getString("duration"),
                        link = element.getString("link"),
                        releaseDate = element.getString("release_date"),
                        title = element.getString("title"),
                        videoId = element.getString("video_id"),
                        year = element.getInt("year")
                    ))
                }
                onUiThread {
                    // An answer to an earlier query or page is dropped, so it neither joins this
                    // list nor moves its page.
                    if (requested != (query to pageNum)) return@onUiThread
                    isNextExists = nextExists
                    val prevSize = movies.size
                    movies.addAll(page)
                    // newMovies.length() equals page.size. With 20 movies already shown and 20 new
                    // ones, positions 20 to 39 are inserted.
                    movieAdapter.notifyItemRangeInserted(prevSize, newMovies.length())
                    pageNum++
                    isLoaded = true

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // The empty view appears only when the search produced no results at all.
                    findViewById<TextView>(R.id.emptyView).visibility = if (movies.isEmpty()) View.VISIBLE else View.GONE
                }
            }
            .catch {
                runOnUiThread {
                    // isLoaded stays false after a failure, so scrolling will not retry. Try Again
                    // repeats the call with the same isReset, using whatever query and pageNum are
                    // current.
                    newDialog(this)
                        .withTitle("Network Error!")
                        .withCancelable(false)
                        .withMessage("A network error occurred, please try again later")
                        .withPositiveButton("Try Again") { dialog ->
                            performSearch(isReset)
                            dialog.dismiss()
                        }
                        .withNegativeButton("Cancel") { dialog ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            }
    }

    private fun hideKeyboardFrom(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden through the field's window token, with no extra flags.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
