/*
 * Shows a list of Movie entries, each with its title and a Glide-loaded cover. The isGrid flag,
 * fixed per adapter, chooses a grid or a list row layout. Tapping a row's card starts
 * DetailActivity, and every Movie field except uId travels in the intent as a named extra.
 */
package app.beldelia.filmy.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.R
import app.beldelia.filmy.activities.DetailActivity
import app.beldelia.filmy.data.Movie
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class MovieAdapter(
    private val context: Context,
    private val movies: List<Movie>,
    private val isGrid: Boolean = false,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Because isGrid never changes, every holder of one adapter gets the same layout and
        // viewType stays unused.
        return MainHolder(if (isGrid) {
            LayoutInflater.from(context).inflate(R.layout.layout_movie_item_grid, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_movie_item, parent, false)
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates MainHolder; it also smart-casts
        // holder for the bindings below.
        holder as MainHolder
        holder.titleView.text = movies[position].title
        loadImage(movies[position].cover, holder.coverImageView)
        // A new listener is set on each bind and replaces the one left from the holder's previous
        // item; it reads movies[position] only when tapped.
        holder.rootView.setOnClickListener {
            val intent = Intent(context, DetailActivity::class.java)
            // Keys match the Movie property names. The receiving activity must read each extra
            // back under the same key and type, so renaming one here breaks that link.
            intent.apply {
                putExtra("id", movies[position].id)
                putExtra("casts", movies[position].casts)
                putExtra("cover", movies[position].cover)
                putExtra("crews", movies[position].crews)
                putExtra("duration", movies[position].duration)
                putExtra("link", movies[position].link)
                putExtra("releaseDate", movies[position].releaseDate)
                putExtra("title", movies[position].title)
                putExtra("videoId", movies[position].videoId)
                putExtra("year", movies[position].year)
            }
            context.startActivity(intent)
        }
    }

    inner class MainHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView = v.findViewById<TextView>(R.id.titleView)
        val coverImageView = v.findViewById<ImageView>(R.id.coverImageView)
        /**
         * rootView is the CardView that receives the click listener set in onBindViewHolder.
         */
        val rootView = v.findViewById<CardView>(R.id.rootView)
    }

    /**
     * Loads the cover with one retry: the error request repeats the same URL, and the listener
     * below decides what Glide does with the outcome.
     */
    private fun loadImage(url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            // A failed load is tried once more, as Glide's error request
            .error(Glide.with(context).load(url))
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning true stops Glide from showing its own failure result.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false lets Glide set the loaded drawable on the ImageView itself.
                    return false
                }
            }).into(imageView)
    }

    override fun getItemCount(): Int {
        return movies.size
    }


}
