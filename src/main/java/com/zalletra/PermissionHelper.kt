/*
 * Requests one Android runtime permission at a time and exposes the answer as a bolts Task.
 * requestPermission returns at once when the permission is already granted and fails while another
 * request is pending. Otherwise it stores a random request code, the permission array and a
 * TaskCompletionSource, then asks the OS. onRequestPermissionsResult matches the code, completes
 * the task, and clears all three fields so a new request can start.
 */
package com.zalletra

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.CFActivity
import com.renleren.common.utils.ActivityStateListener
import com.renleren.common.utils.Log
import java.util.Random

/**
 * Helper in charge of requesting permissions to the OS.
 */
class PermissionHelper(var activity: AppCompatActivity) : ActivityStateListener.Interface {

    private val tag = "${PermissionHelper::class.java.simpleName}/${activity.javaClass.simpleName}"

    /**
     * Pending-request state: the three fields are set together before the OS prompt and cleared
     * together once a matching result arrives.
     */
    private var taskCompletionSource: TaskCompletionSource<Void>? = null
    private var permissionRequestCode: Int? = null
    private var requestedPermissions: Array<String>? = null

    /**
     * Registers for activity callbacks only when the activity is a CFActivity; other activity
     * types are not registered here.
     */
    init {
        (activity as? CFActivity)?.activityStateListener?.addListener(this)
    }

    /**
     * Check if a permission is granted
     */
    fun hasPermission(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(permission: String): Task<Void> {
        if (hasPermission(permission)) return Task.forResult(null)

        // Any non-null field means a request is still outstanding, so a second call gets an error
        // task instead of overwriting the first.
        if (permissionRequestCode != null || requestedPermissions != null || taskCompletionSource != null)
            return Task.forError<Void>(RuntimeException("Is already requesting permissions"))

        // Random code in 0..9998, used only to recognise this helper's own result callback.
        val requested = Random().nextInt(9999)
        val requestedPermissions = arrayOf(permission)
        this@PermissionHelper.permissionRequestCode = requested
        this@PermissionHelper.requestedPermissions = requestedPermissions
        ActivityCompat.requestPermissions(activity, requestedPermissions, requested)

        return TaskCompletionSource<Void>().let {
            taskCompletionSource = it
            it.task
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored; with nothing pending the stored code is
        // null and no Int equals it.
        if (requestCode != permissionRequestCode) return
        
        // Empty arrays mean the permission interaction was interrupted, so the task is cancelled
        // and the state is reset.
        if (permissions.isEmpty()) {
            taskCompletionSource?.setCancelled()
            taskCompletionSource = null
            permissionRequestCode = null
            this@PermissionHelper.requestedPermissions = null
            return
        }

        when {
            permissions.isEmpty() -> throw IllegalStateException("permissions is empty!")
            grantResults.isEmpty() -> throw IllegalStateException("grantResults is empty!")
            else -> {
                // Only one permission is ever requested, so the first grant result decides success
                // or PermissionDenied.
                when (grantResults[0]) {
                    PackageManager.PERMISSION_GRANTED -> {
                        Log.i(tag, "Permission ${permissions[0]} was Granted!")
                        taskCompletionSource?.setResult(null)
                    }
                    else -> {
                        Log.i(tag, "Permission ${permissions[0]} was Denied!")
                        taskCompletionSource?.setError(PermissionDenied())
                    }
                }
            }
        }
        taskCompletionSource = null
        permissionRequestCode = null
        this@PermissionHelper.requestedPermissions = null
    }

    class PermissionDenied : RuntimeException("Permission denied!")
}
