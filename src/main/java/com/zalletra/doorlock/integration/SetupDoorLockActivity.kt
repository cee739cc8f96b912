/*
 * Hosts the door lock setup screen. The companion builds an intent carrying the skip-intro flag,
 * and onCreate sets up a titleless window that ignores outside touches, then places a
 * SetupDoorLockFragment in the content root with the intent's extras as its arguments. Each resume
 * reports the screen to analytics.
 */
package com.zalletra.doorlock.integration

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

class SetupDoorLockActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key; the fragment can read it because the whole extras bundle becomes its
         * arguments.
         */
        const val kSkipIntro = "SKIP_INTRO"

        /** Intent that opens the door lock setup, optionally skipping the intro. */
        fun intent(context: Context, skipIntro: Boolean = false): Intent = Intent(context, SetupDoorLockActivity::class.java).putExtra(kSkipIntro, skipIntro)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lock to portrait below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Window feature and outside-touch setting are applied before super.onCreate, ahead of any
        // content being added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        val fragment = SetupDoorLockFragment()
        fragment.arguments = intent.extras
        // Added only when not restoring, since the fragment manager re-adds the saved fragment on
        // recreation.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, null).commit()
    }

    override fun onResume() {
        super.onResume()
        OpenDoorAnalytics.analytics.screen(this, "SETUP_DOOR_LOCK")
    }
}
