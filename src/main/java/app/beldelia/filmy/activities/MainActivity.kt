/*
 * Runs the main screen: a toolbar and drawer, a bottom bar that switches among four page
 * fragments, ads, and a one-time disclaimer. initBottomNavigation adds all four fragments hidden
 * to one container, and showFragment then swaps their visibility, tracking the visible one in
 * prevFragment. currentPage names the selected page as a string, so repeated taps do nothing and
 * the options menu knows when explore is up. The options menu and the drawer both link to the
 * store page with a web fallback, and the drawer also offers sharing.
 */
package app.beldelia.filmy.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.beldelia.filmy.R
import app.beldelia.filmy.fragments.ExploreFragment
import app.beldelia.filmy.fragments.FavoriteFragment
import app.beldelia.filmy.fragments.HistoryFragment
import app.beldelia.filmy.fragments.HomeFragment
import app.beldelia.filmy.utils.Ads
import app.beldelia.kotlinutils.TinyDB
import app.beldelia.kotlinutils.ignore
import app.beldelia.kotlinutils.newDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.material.navigation.NavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    // Menu from the latest onCreateOptionsMenu call; null until the system first builds the
    // options menu.
    private var optionMenu: Menu? = null

    // One of "home", "explore", "history" or "fav", matching the selected bottom item;
    // initBottomNavigation sets it again.
    private var currentPage = "home"

    private lateinit var homeFragment: HomeFragment
    private lateinit var exploreFragment: ExploreFragment
    // The fragment visible now; showFragment hides it before showing the next, so it must be set
    // before the first showFragment call.
    private lateinit var prevFragment: Fragment
    private lateinit var historyFragment: HistoryFragment
    private lateinit var favFragment: FavoriteFragment

    private lateinit var tinyDB: TinyDB

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved fragments are not restored: initBottomNavigation adds a new set of pages each time.
        super.onCreate(null)
        setContentView(R.layout.activity_main)

        // Initializing Ads
        Ads.initInterstitial(this)
        Ads.loadInterstitial()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        tinyDB = TinyDB(applicationContext)

        // Initializing Action Bar
        setSupportActionBar(toolbar)
        // The icon opens the drawer only through the click listener set below.
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Initializing Navigation Drawer Toggle
        toolbar.setNavigationOnClickListener {
            drawerLayout.openDrawer(Gravity.START, true)
        }

        // Handling Nav View Click Event
        navView.setNavigationItemSelectedListener(this)

        // Initializing and Displaying all the fragments
        initBottomNavigation()

        // Showing Disclaimer or not depending if its shown or not
        if (!tinyDB.getBoolean("is_disclaimer_shown")) {
            // Not cancelable, so the button is the only way out, and the flag is stored only
            // there; leaving before pressing it shows the dialog again next launch.
            newDialog(this)
                .withTitle(getString(R.string.disclaimer_title))
                .withCancelable(false)
                .withMessage(getString(R.string.disclaimer))
                .withPositiveButton(getString(R.string.understand)) {
                    tinyDB.putBoolean("is_disclaimer_shown", true)
                    it.dismiss()
                }.create().show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        optionMenu = menu
        // The first menu item is shown only on the explore page; the menu is built again whenever
        // ExploreFragment, which has its own options menu, is shown or hidden.
        optionMenu?.getItem(0)?.isVisible = currentPage == "explore"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles option menu clicks
        when (item.itemId) {
            R.id.menuSearch -> {
                // Shows Search Activity
                startActivity(Intent(this, SearchActivity::class.java))
            }
            R.id.menuFilter -> {
                // Returning false leaves the click unhandled here, so the framework passes it on
                // to fragments with options menus, such as ExploreFragment.
                return false
            }
            R.id.menuFeedback -> {
                // Sends user to play store
                val uri = Uri.parse("market://details?id=" + this.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                        )
                    )
                }
            }
        }
        // Every id except menuFilter, known or not, counts as handled.
        return true
    }

    // Adds and hides in one transaction, so each page joins the container invisible and stays
    // attached; switching pages only changes visibility and keeps each fragment's views.
    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.pageContainer, fragment)
            .hide(fragment)
            .commit()
    }

    /**
     * Shift the current fragment to given fragment
     */
    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager
            .beginTransaction()

        // Hide runs before show, so when fragment is prevFragment, as in the first call with
        // homeFragment, it ends up visible.
        transaction.hide(prevFragment).show(fragment).commit()
        prevFragment = fragment
    }

    /**
     * Initializes and Setting Up Click Listener on Bottom Navigation
     */
    private fun initBottomNavigation() {
        // Selected before the listener is attached, so this selection runs no listener and calls
        // no update.
        bottomNavigationView.selectedItemId = R.id.bottomNavHome

        // Initializing Fragments
        homeFragment = HomeFragment()
        exploreFragment = ExploreFragment()
        favFragment = FavoriteFragment()
        historyFragment = HistoryFragment()
        // Set before showFragment reads it, or the lateinit access would throw.
        prevFragment = homeFragment

        // Commits run in order, so all four adds complete before showFragment's transaction.
        loadFragment(homeFragment)
        loadFragment(exploreFragment)
        loadFragment(favFragment)
        loadFragment(historyFragment)

        currentPage = "home"
        showFragment(homeFragment)

        bottomNavigationView
            .setOnNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.bottomNavHome -> {
                        // A tap on the page already shown skips update and the transaction. From
                        // home, a tap on Explore calls exploreFragment.update(), hides
                        // homeFragment, shows exploreFragment and sets currentPage to "explore".
                        if (currentPage != "home") {
                            homeFragment.update()
                            showFragment(homeFragment)
                        }
                        currentPage = "home"
                    }
                    R.id.bottomNavExplore -> {
                        if (currentPage != "explore") {
                            exploreFragment.update()
                            showFragment(exploreFragment)
                        }
                        currentPage = "explore"
                    }
                    R.id.bottomNavHistory -> {
                        if (currentPage != "history") {
                            historyFragment.update()
                            showFragment(historyFragment)
                        }
                        currentPage = "history"
                    }
                    R.id.bottomNavFavorite -> {
                        if (currentPage != "fav") {
                            favFragment.update()
                            showFragment(favFragment)
                        }
                        currentPage = "fav"
                    }
                }
                // Returning true lets the bar mark the tapped item as selected.
                true
            }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handling navigation view item event
        when (item.itemId) {
            R.id.navFeedback -> {
                // Same store link with web fallback as menuFeedback in onOptionsItemSelected.
                val uri = Uri.parse("market://details?id=" + this.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                        )
                    )
                }
            }
            R.id.navShare -> {
                ignore {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Filmy")
                    val shareBody = "\nWatch Free Tamil Movies\n\n" +
                        "https://play.google.com/store/apps/details?id=app.beldelia.filmy\n\n"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivity(Intent.createChooser(shareIntent, "Share with"))
                }
            }
        }
        // Runs after every item, including ids without a branch.
        drawerLayout.closeDrawer(Gravity.START, true)
        return true
    }
}
