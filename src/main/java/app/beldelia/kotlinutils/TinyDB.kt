/*
 * Reads and writes booleans in the default SharedPreferences. A key never written reads as false,
 * and writes are saved asynchronously through apply.
 */
package app.beldelia.kotlinutils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Small key-value store over the app's default SharedPreferences.
 */
class TinyDB(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
