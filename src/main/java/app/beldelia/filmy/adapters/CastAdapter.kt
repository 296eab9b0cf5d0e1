/*
 * Binds a fixed list of Cast entries to rows inflated from layout_cast_item. Each row shows the
 * cast member's name as text and loads the image string into an ImageView through Glide. The item
 * count and every bound position index into the same casts list, which is set at construction.
 */
package app.beldelia.filmy.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.beldelia.filmy.R
import app.beldelia.filmy.data.Cast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class CastAdapter(private val context: Context, private val casts: List<Cast>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every row uses one layout, so viewType is ignored. Inflating with attachToRoot false leaves
     * attaching the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cast_item, parent, false)
        return MainHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns MainHolder; it also
        // smart-casts holder for the lines below.
        holder as MainHolder
        loadImage(casts[position].image, holder.castImageView)
        holder.nameView.text = casts[position].name
    }

    /**
     * Looks up both child views once per holder, so rebinding a recycled row reuses them instead
     * of searching the view tree again.
     */
    inner class MainHolder(v: View) : RecyclerView.ViewHolder(v) {
        val castImageView = v.findViewById<ImageView>(R.id.castImageView)
        val nameView = v.findViewById<TextView>(R.id.nameView)
    }

    /**
     * Loads url into imageView. On failure it starts the same load once more.
     */
    fun loadImage(url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .error(Glide.with(context).load(url))
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning true tells Glide the failure is handled, so no error drawable is
                    // set.
                    return true
                }

                // Returning false lets Glide put the loaded drawable into the ImageView as usual.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    return false
                }
            }).into(imageView)
    }

    override fun getItemCount(): Int {
        return casts.size
    }


}
