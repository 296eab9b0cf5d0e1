/*
 * Prepares process-wide services when the application starts: it initializes the mobile ads SDK
 * with an empty completion callback, then registers the notification channel that notifications
 * will use.
 */
package app.beldelia.filmy

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.google.android.gms.ads.MobileAds

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this) {}
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so on older versions this step is
        // skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("SERVICE_NOTIFICATION_CHANNEL_ID",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
