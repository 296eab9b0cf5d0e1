/*
 * Shows the movies stored in the favorites Room database as a three-column grid, and shows a text
 * view when there are none. onCreateView builds the database and calls update. update reads the
 * movies from the DAO inside async and then rebinds the grid on the UI thread.
 */
package app.beldelia.filmy.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.MovieAdapter
import app.beldelia.filmy.databases.FavoriteDatabase
import app.beldelia.kotlinutils.async
import app.beldelia.kotlinutils.onUiThread

class FavoriteFragment : Fragment() {

    lateinit var favRecyclerView: RecyclerView
    lateinit var favoriteDatabase: FavoriteDatabase
    lateinit var nothingView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val fragmentView = inflater.inflate(R.layout.fragment_favorite, container, false)

        favRecyclerView = fragmentView.findViewById(R.id.favRecyclerView)
        nothingView = fragmentView.findViewById(R.id.nothingView)

        // A new database handle is built on every onCreateView. fallbackToDestructiveMigration
        // makes Room drop and recreate the tables, instead of failing, when the version changes
        // without a migration.
        favoriteDatabase = Room.databaseBuilder(
            requireContext(),
            FavoriteDatabase::class.java,
            "FavoriteDatabase"
        )
            .fallbackToDestructiveMigration()
            .build()

        update()

        return fragmentView
    }

    /**
     * Can be called again to refresh; each call replaces the adapter and layout manager with new
     * ones over the freshly read list.
     */
    fun update() {
        async {
            val movies = favoriteDatabase.dao().getMovies()
            onUiThread {
                favRecyclerView.adapter = MovieAdapter(requireContext(), movies, true)
                favRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
                nothingView.visibility = if (movies.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }
}
