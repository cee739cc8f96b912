/*
 * Same dialog-style setup as CheckinBGuestPopup, but it hosts ConfirmCheckinBguestFragment and
 * logs its own screen name.
 */
package com.zalletra.checkinbguest.Popups

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.zalletra.checkinbguest.CheckinBguestAnalytics
import com.zalletra.checkinbguest.Fragments.ConfirmCheckinBguestFragment

class ConfirmCheckinBGuestPopup : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including a return from another screen.
        CheckinBguestAnalytics.analytics.screen(this, "CONFIRM_CHECKIN_BGUEST_POPUP")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // This must come before super.onCreate, because features requested after content exists
        // fail.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the fragment, so it is added only the first
        // time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(android.R.id.content, ConfirmCheckinBguestFragment(), null)
            }.commit()
        }

    }

}
