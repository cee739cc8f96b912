package com.renleren.common

import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.utils.ActivityStateListener

/**
 * Base activity: a [TAG] of the activity's class name and an [activityStateListener] through
 * which helpers and fragments receive permission results, back presses and lifecycle events.
 */
open class CFActivity : AppCompatActivity() {

    @Suppress("PropertyName")
    val TAG: String = javaClass.simpleName

    val activityStateListener = ActivityStateListener()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityStateListener.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        if (!activityStateListener.onBackPressed()) super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        activityStateListener.onResume()
    }

    override fun onPause() {
        activityStateListener.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        activityStateListener.onDestroy()
        super.onDestroy()
    }
}
