/*
 * Wraps Android runtime permission requests for one Activity context. request() calls back at once
 * if the permission is already granted; otherwise it stores a request code and listener for that
 * permission, may show a rationale dialog, then asks the system. The host's permission-result
 * callback must pass its code and results to execute(), which finds the matching permission and
 * notifies its stored listener.
 */
package app.beldelia.kotlinutils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class Permission(private val context: Context) {

    /**
     * Both maps are keyed by the permission string, so each permission has one code and one
     * current listener.
     */
    private val requestCodes = HashMap<String, Int>()
    private val listeners = HashMap<String, Listener>()

    interface Listener {
        fun onGranted()
        fun onRejected()
    }

    fun request(permission: String, message: String? = null, listener: Listener) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted()
            return
        }

        // Codes start at 440 and grow with the map size; a repeated request for the same
        // permission keeps its code and replaces its listener.
        val requestCode = requestCodes[permission] ?: (440 + requestCodes.size)
        requestCodes[permission] = requestCode
        listeners[permission] = listener

        // The default text uses the last dot-separated segment, so "android.permission.CAMERA"
        // becomes "CAMERA".
        val text = message ?: "${context.getString(R.string.app_name)} is require ${permission.split(".").last()}\n\nWould you like to grant?"

        // The context is cast here, so request() needs an Activity once the permission is not yet
        // granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale((context as Activity), permission)) {
            val dialog = AlertDialog.Builder(context)
            dialog.setMessage(text)
            dialog.setPositiveButton("Ok") { di, _ ->
                di.cancel()
                ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
            }
            dialog.setNegativeButton("Cancel") { di, _ ->
                di.cancel()
                // Cancelling reports rejection directly, without asking the system.
                listener.onRejected()
            }
            dialog.create().show()

        } else ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
    }

    fun execute(requestCode: Int, grantResults: IntArray) {
        for (request in requestCodes) {
            if (requestCode == request.value) {
                // Only the first result is read, since each request asks for a single permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) listeners[request.key]?.onGranted()
                else listeners[request.key]?.onRejected()
            }
        }
    }
}
