/*
 * Fetches the home screen catalogue in one /allinone request and fills five horizontal movie rows
 * from it. load parses the response, passes each array to updateViews together with its row, and
 * only afterwards swaps the progress bar for the scroll view. A failed request instead shows a
 * dialog that cannot be cancelled, whose Try Again button calls load again. updateViews turns each
 * JSON object into a Movie, then attaches a new adapter and a horizontal layout manager on the UI
 * thread.
 */
package app.beldelia.filmy.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.MovieAdapter
import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.utils.API
import app.beldelia.kotlinutils.newDialog
import app.beldelia.kotlinutils.onUiThread
import org.json.JSONArray
import org.json.JSONObject

class HomeFragment : Fragment() {

    lateinit var scrollView: ScrollView
    lateinit var progressBar: ProgressBar

    lateinit var recentUploadsRecyclerView: RecyclerView
    lateinit var latestUploadsRecyclerView: RecyclerView
    lateinit var recyclerView1950: RecyclerView
    lateinit var recyclerView90s: RecyclerView
    lateinit var recyclerView20s: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_home, container, false)

        progressBar = view.findViewById(R.id.progressBar)
        scrollView = view.findViewById(R.id.scrollView)
        recentUploadsRecyclerView = view.findViewById(R.id.recentUploadsRecyclerView)
        latestUploadsRecyclerView = view.findViewById(R.id.latestUploadsRecyclerView)
        recyclerView1950 = view.findViewById(R.id.recyclerView1950)
        recyclerView90s = view.findViewById(R.id.recyclerView90s)
        recyclerView20s = view.findViewById(R.id.recyclerView20s)

        load()

        return view
    }

    fun load() {
        // The body is forced non-null with !!, and getJSONArray throws when a key is absent. If
        // one of recent, latest, golden, movies90s or movies2k is missing, parsing stops at that
        // row, so the later rows stay empty and the progress bar stays visible.
        API.get("/allinone").then { res ->
            val json = JSONObject(res.text!!)

            // Recent

            updateViews(json.getJSONArray("recent"), recentUploadsRecyclerView)


            // Latest

            updateViews(json.getJSONArray("latest"), latestUploadsRecyclerView)


            // Golden

            updateViews(json.getJSONArray("golden"), recyclerView1950)


            // 90's

            updateViews(json.getJSONArray("movies90s"), recyclerView90s)


            // 2k

            updateViews(json.getJSONArray("movies2k"), recyclerView20s)

            // This is reached only after all five updateViews calls have returned, so the scroll
            // view stays hidden until every row has been parsed.
            onUiThread {
                progressBar.visibility = View.GONE
                scrollView.visibility = View.VISIBLE
            }
        }.catch {
            onUiThread {
                requireContext().newDialog()
                    .withTitle("Network Error!")
                    .withCancelable(false)
                    .withMessage("A network error occurred, please try again later")
                    .withPositiveButton("Try Again") { diag ->
                        load()
                        // The retry starts a new request before this dialog closes, and if that
                        // request fails too, a new dialog opens.
                        diag.dismiss()
                    }
                    .withNegativeButton("Cancel") { diag ->
                        diag.dismiss()
                    }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Each field is read with getInt or getString, which throw on a missing key, so one malformed
     * entry drops the whole row. An empty array gives an empty adapter. For example, an array of 3
     * objects gives 3 Movie items shown left to right, since reverseLayout is false.
     */
    fun updateViews(movs: JSONArray, recyclerView: RecyclerView) {
        val movies = ArrayList<Movie>()
        for (i in 0 until movs.length()) {
            val element = movs.getJSONObject(i)
            movies.add(Movie(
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
            recyclerView.adapter = MovieAdapter(requireContext(), movies)
            recyclerView.layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        }
    }

    fun update() {
    }
}
