/*
 * Tests the Permission helper on a plain Activity: a permission already held, a rationale followed
 * by a denied answer, and request codes kept apart per permission. A shared Listener records each
 * callback in calls, so every test asserts exactly which callbacks ran. Answers are fed back
 * through execute.
 */
package app.beldelia.filmy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import app.beldelia.kotlinutils.Permission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = ArrayList<String>()
    private val listener = object : Permission.Listener {
        override fun onGranted() { calls.add("granted") }
        override fun onRejected() { calls.add("rejected") }
    }

    @Test
    fun `a permission already held is granted at once`() {
        // The permission is already granted, so onGranted runs inside request itself, with no
        // dialog and no request sent.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        Permission(activity).request(Manifest.permission.CAMERA, listener = listener)
        assertEquals(listOf("granted"), calls)
    }

    @Test
    fun `a denied request goes out after the rationale and reaches onRejected`() {
        // When a rationale is wanted, request shows a dialog first, and only its positive button
        // sends the actual request.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val permission = Permission(activity)
        permission.request(Manifest.permission.CAMERA, listener = listener)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // execute receives the code from the recorded request together with a denied result.
        permission.execute(request.requestCode, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("rejected"), calls)
    }

    @Test
    fun `a repeated request keeps its code, so another permission's answer reaches only its own listener`() {
        val permission = Permission(activity)
        permission.request(Manifest.permission.CAMERA, listener = listener)
        // Requesting CAMERA twice must reuse its code rather than take a new one, so
        // RECORD_AUDIO's code stays distinct from CAMERA's.
        permission.request(Manifest.permission.CAMERA, listener = listener)
        permission.request(Manifest.permission.RECORD_AUDIO, listener = object : Permission.Listener {
            override fun onGranted() { calls.add("audio granted") }
            override fun onRejected() {}
        })
        // Answering the latest request, RECORD_AUDIO's, must reach only the audio listener and not
        // the CAMERA one.
        permission.execute(shadowOf(activity).lastRequestedPermission.requestCode, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("audio granted"), calls)
    }
}
