/*
 * Shows one movie built from the launching intent's extras: title, cover, release date, and
 * horizontal cast and crew lists parsed from JSON strings. onCreate sets up ads, the toolbar and
 * two Room databases, then initMovieDetail fills the movie field that the watch button and the
 * favorite menu read later. Watching records the movie in the history database and opens its video
 * in the YouTube app, or in a browser when no app takes the link. The favorite menu item adds or
 * removes the movie's row in the favorite database and swaps the item's icon. Database calls run
 * in async blocks, and view changes are posted back through runOnUiThread.
 */
package app.beldelia.filmy.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.room.Room
import app.beldelia.filmy.R
import app.beldelia.filmy.adapters.CastAdapter
import app.beldelia.filmy.data.Cast
import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.databases.FavoriteDatabase
import app.beldelia.filmy.databases.HistoryDatabase
import app.beldelia.filmy.utils.Ads
import app.beldelia.kotlinutils.async
import app.beldelia.kotlinutils.ignore
import app.beldelia.kotlinutils.toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_detail.*
import org.json.JSONArray

class DetailActivity: AppCompatActivity() {
    /**
     * Filled once by initMovieDetail from the movie's casts and crews JSON and handed to the two
     * CastAdapters.
     */
    private val casts = ArrayList<Cast>()
    private val crews = ArrayList<Cast>()

    /**
     * Set only by initMovieDetail; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var movie: Movie

    lateinit var favoriteDatabase: FavoriteDatabase
    lateinit var historyDatabase: HistoryDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        Ads.showInterstitial()
        Ads.loadInterstitial()
        // Loading banner
        adView.loadAd(AdRequest.Builder().build())

        setSupportActionBar(findViewById(R.id.toolbar))
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        toolbar.setNavigationOnClickListener { finish() }
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }

        // fallbackToDestructiveMigration drops and recreates the tables when the schema version
        // changes without a migration, so stored favorites and history are lost in that case.
        favoriteDatabase = Room
            .databaseBuilder(this, FavoriteDatabase::class.java, "FavoriteDatabase")
            .fallbackToDestructiveMigration()
            .build()
        historyDatabase = Room
            .databaseBuilder(this, HistoryDatabase::class.java, "HistoryDatabase")
            .fallbackToDestructiveMigration()
            .build()

        // Must run before the handlers below and before the options menu is built, since they all
        // read movie; a missing required extra throws here.
        initMovieDetail()
        watchBtn.setOnClickListener {
            // The history write is started but not awaited, so the video opens whether or not the
            // write has finished.
            async {
                historyDatabase.dao().putMovie(movie)
            }
            // A movie with no videoId extra is still recorded in history, but only a toast is
            // shown.
            if(movie.videoId != null) {
                watchYoutubeVideo(movie.videoId!!)
            } else {
                toast("Movie not found")
            }
        }

        shareBtn.setOnClickListener {
            ignore {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Filmy")
                // The text is the same for every movie; nothing from movie is included.
                val shareMessage = "\nWatch Free Tamil Movies\n\n" +
                    "https://play.google.com/store/apps/details?id=app.beldelia.filmy\n\n"
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(intent, "Share with"))
            }
        }
    }

    fun watchYoutubeVideo(id: String) {
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=$id"))
        try {
            startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            startActivity(webIntent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The inflated icon is the default; the lookup below switches item 0 to the filled icon
        // only when the movie is already stored as a favorite, so item 0 must be the favorite
        // entry in detail_menu.
        menuInflater.inflate(R.menu.detail_menu, menu)
        async {
            if(favoriteDatabase.dao().getMovie(movie.id) != null) {
                runOnUiThread {
                    menu?.getItem(0)?.setIcon(R.drawable.ic_favorite)
                }
            }
        }
        return true
    }

    /**
     * Only menuFavorite is acted on, yet true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menuFavorite) {
            async {
                // The current row decides the action. If the row is present, it is removed and the
                // inactive icon is shown. If it is absent, it is inserted and the filled icon is
                // shown, so each tap flips the state.
                if(favoriteDatabase.dao().getMovie(movie.id) != null) {
                    favoriteDatabase.dao().removeMovie(movie)
                    runOnUiThread {
                        item.setIcon(R.drawable.ic_favorite_inactive)
                        toast("Removed from favorite")
                    }
                } else {
                    favoriteDatabase.dao().putMovie(movie)
                    runOnUiThread {
                        item.setIcon(R.drawable.ic_favorite)
                        toast("Added to favorite")
                    }
                }
            }
        }
        return true
    }

    private fun loadImage(url: String, imageView: ImageView) {
        Glide.with(this)
            .load(url)
            // A failed load is tried once more, as Glide's error request
            .error(Glide.with(this).load(url))
            .listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the failure as handled, so Glide skips its own failure
                    // handling on the target, such as an error placeholder.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the loaded drawable into imageView.
                    return false
                }
            })
            .into(imageView)
    }

    private fun initMovieDetail() {
        // Extras read with !! (casts, cover, crews, link, title) must be present, or a
        // NullPointerException ends creation. duration, releaseDate and videoId may be null, and a
        // missing id or year becomes -1.
        val movie = Movie(
            intent!!.getIntExtra("id", -1),
            intent.getStringExtra("casts")!!,
            intent.getStringExtra("cover")!!,
            intent.getStringExtra("crews")!!,
            intent.getStringExtra("duration"),
            intent.getStringExtra("link")!!,
            intent.getStringExtra("releaseDate"),
            intent.getStringExtra("title")!!,
            intent.getStringExtra("videoId"),
            intent.getIntExtra("year", -1)
        )
        // The local movie shadows the field, so this assignment is what makes the movie visible to
        // the handlers.
        this.movie = movie

        toolbarTitleView.text = movie.title
        titleView.text = movie.title

        loadImage(movie.cover, coverImageView)
        // A null release date shows the unknown string resource.
        releaseDateView.text = movie.releaseDate?: getString(R.string.unknown)

        // Expects an array of objects with string name and image fields; for example,
        // [{"name":"A","image":"u"}] gives one Cast("A","u"). An empty array "[]" gives an empty
        // list, and malformed JSON or a missing key throws JSONException.
        JSONArray(movie.casts).let { castArray ->
            for(i in 0 until castArray.length()) {
                castArray.getJSONObject(i).also {
                    casts.add(Cast(it.getString("name"), it.getString("image")))
                }
            }
        }
        // Crews use the same JSON format and the same Cast type as casts.
        JSONArray(movie.crews).let { crewsArray ->
            for(i in 0 until crewsArray.length()) {
                crewsArray.getJSONObject(i).also {
                    crews.add(Cast(it.getString("name"), it.getString("image")))
                }
            }
        }
        castsRecyclerView.adapter = CastAdapter(this, casts)
        castsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        crewsRecyclerView.adapter = CastAdapter(this, crews)
        crewsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }
}
