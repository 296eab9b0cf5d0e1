/*
 * Shows a paged, year-filterable grid of movies fetched from the API. onCreateView builds the
 * three-column grid, the year filter dialog and a scroll listener, then calls load for the first
 * page. load requests "/" + path + pageNum, parses the JSON page and, back on the UI thread,
 * appends it to the shared movies list that the adapter displays. The fields path, pageNum,
 * isLoaded and isNextExists carry state between the filter dialog, the scroll listener and load.
 * Filtering resets the list and the page. Scrolling fetches the next page only when no request is
 * pending and the server said one exists.
 */
package app.beldelia.filmy.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.MovieAdapter
import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.utils.API
import app.beldelia.filmy.utils.Ads
import app.beldelia.kotlinutils.newDialog
import app.beldelia.kotlinutils.onUiThread

import org.json.JSONObject

class ExploreFragment : Fragment() {

    private lateinit var exploreRecyclerView: RecyclerView
    private lateinit var filterDialog: AlertDialog

    /**
     * Shared with movieAdapter; load appends to it and choosing a filter clears it.
     */
    val movies: ArrayList<Movie> = ArrayList()
    private val years: ArrayList<String> = ArrayList()

    lateinit var progressBar: ProgressBar
    lateinit var movieAdapter: MovieAdapter

    /**
     * Next page to request; it starts at 1 and advances only when a response is accepted, so a
     * retry asks for the same page again.
     */
    var pageNum = 1
    /**
     * Year segment of the request path: empty for all movies, or a year with a trailing slash such
     * as "1999/".
     */
    private var path = ""
    /**
     * False while a request is pending; the scroll listener checks it so that reaching the bottom
     * again does not start a second load.
     */
    var isLoaded = true
    /**
     * Set from the last accepted response's is_next_exists; it starts false, so scrolling loads
     * nothing until the first page reports more.
     */
    var isNextExists = false

    /**
     * Opts in to the options menu so that onOptionsItemSelected receives the filter item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val fragmentView = inflater.inflate(R.layout.fragment_explore, container, false)

        exploreRecyclerView = fragmentView.findViewById(R.id.exploreRecyclerView)
        progressBar = fragmentView.findViewById(R.id.progressBar)

        movieAdapter = MovieAdapter(requireContext(), movies, true)

        exploreRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        exploreRecyclerView.adapter = movieAdapter

        // adding filter dialog
        val filterDialogBuilder = AlertDialog.Builder(requireContext())
        filterDialogBuilder.setTitle("Filter by Year")
        // The year list is rebuilt in every onCreateView call, so it is emptied first.
        years.clear()
        // Index 0 means no filter and indices 1 to 71 hold 1950 to 2020, so which == 1 maps to
        // "1950".
        years.add("All movies")
        for (i in 1950..2020)
            years.add(i.toString())

        // Choosing an entry sets path, for example "2001/", then empties the list and restarts at
        // page 1, so the new filter's pages replace the old ones.
        filterDialogBuilder.setItems(years.toTypedArray()) { _, which ->
            path = if (which == 0) ""
            else {
                "${years[which]}/"
            }
            movies.clear()
            movieAdapter.notifyDataSetChanged()
            pageNum = 1
            load()
            Ads.showInterstitial()
            Ads.loadInterstitial()
        }

        filterDialog = filterDialogBuilder.create()

        load()

        exploreRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Direction 1 checks downward scrolling; false means the list is already at its
                // bottom.
                val canScrollDown = recyclerView.canScrollVertically(1)

                if (!canScrollDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isLoaded) {
                        if (isNextExists)
                            load()
                    }
                }

            }
        })

        return fragmentView
    }

    fun load() {
        progressBar.visibility = View.VISIBLE
        isLoaded = false
        // Snapshot of the filter and page this request is for, compared when the response arrives.
        val requested = path to pageNum
        // For path "1999/" and pageNum 2 the request is "/1999/2"; with no filter it is "/2".
        API.get(
            "/$path$pageNum"
        ).then {
            // Expects an object holding is_next_exists and a movies array, and reads every Movie
            // field from each entry.
            val jsonObj = JSONObject(it.text!!)
            val nextExists = jsonObj.getBoolean("is_next_exists")
            val jsonArr = jsonObj.getJSONArray("movies")

            val page = ArrayList<Movie>()
            for (i in 0 until jsonArr.length()) {
                jsonArr.getJSONObject(i).apply {
                    page.add(Movie(
                        id = getInt("id"),
                        casts = getString("casts"),
                        cover = getString("cover"),
                        crews = getString("crews"),
                        duration = getString("duration"),
                        link = getString("link"),
                        releaseDate = getString("release_date"),
                        title = getString("title"),
                        videoId = getString("video_id"),
                        year = getInt("year")
                    ))
                }
            }
            // The response is handled off the UI thread, so the list, adapter and view changes are
            // posted back; pageNum advances only after a page has parsed.
            onUiThread {
                // An answer for an earlier filter or page is dropped, so it neither joins this list
                // nor moves its page.
                if (requested != (path to pageNum)) return@onUiThread
                isNextExists = nextExists
                // The inserted range starts at the old size: with 24 movies already shown and a
                // 24-item page, positions 24 to 47 are notified.
                val rangeStart = movies.size
                movies.addAll(page)
                movieAdapter.notifyItemRangeInserted(rangeStart, jsonArr.length())
                pageNum++
                isLoaded = true
                progressBar.visibility = View.GONE
            }
        }.catch {
            // On failure the dialog's Try Again button calls load again with the unchanged path
            // and pageNum.
            onUiThread {
                newDialog(requireContext())
                    .withTitle("Network Error!")
                    .withCancelable(false)
                    .withMessage("A network error occurred, please try again later")
                    .withPositiveButton("Try Again") {
                        load()
                        it.dismiss()
                    }
                    .withNegativeButton("Cancel") {
                        it.dismiss()
                    }
                    .create()
                    .show()
            }
        }
    }

    fun update() {
    }

    /**
     * Only menuFilter is handled, by opening the dialog built in onCreateView; false is returned
     * in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menuFilter -> {
                filterDialog.show()
            }
        }
        return false
    }

}
