package app.beldelia.filmy.utils

import android.content.Context
import app.beldelia.filmy.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The one interstitial ad of the app: set up by MainActivity, shown between screens when loaded.
 */
object Ads {
    /**
     * Null until initInterstitial runs; loading and showing do nothing before then.
     */
    private var interstitialAd: InterstitialAd? = null

    fun initInterstitial(context: Context) {
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        }
    }

    fun loadInterstitial() {
        interstitialAd?.loadAd(AdRequest.Builder().build())
    }

    fun showInterstitial() {
        // An ad that has not loaded yet is skipped, not queued.
        if (interstitialAd?.isLoaded == true) interstitialAd?.show()
    }
}
