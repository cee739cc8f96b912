/*
 * A dialog-style activity that hosts CheckinBGuestFragment in a window with no title bar, which
 * does not close on outside touches.
 */
package com.zalletra.checkinbguest.Popups

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.zalletra.checkinbguest.CheckinBguestAnalytics
import com.zalletra.checkinbguest.Fragments.CheckinBGuestFragment

class CheckinBGuestPopup : AppCompatActivity() {

    companion object {
        /**
         * Builds the Intent that opens this popup.
         */
        fun intent(context: Context): Intent =
            Intent(context, CheckinBGuestPopup::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the popup logs the screen again.
        CheckinBguestAnalytics.analytics.screen(this, "CHECKIN_BGUEST_POPUP")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Portrait is forced only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation. After recreation the restored fragment is
        // reused, and adding again would duplicate it.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(android.R.id.content, CheckinBGuestFragment(), null)
        }.commit()

    }
}
