/*
 * Hosts the Pestana check-in dialog fragment inside a titleless activity that is not dismissed by
 * touches outside it. The config goes into the intent extras, which become the fragment's
 * arguments. The screen is reported to analytics on every resume.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.guestassistant.GuestAssistantAnalytics

class CheckinPestanaDialogActivity : AppCompatActivity() {

    companion object {
        const val kOnSuccess = "ON_SUCCESS"
        const val kConfig = "config"
        fun intent(context: Context, config: CheckinDialogConfig) = Intent(context, CheckinPestanaDialogActivity::class.java)
                .apply {
                    putExtra(kConfig, config)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment, so one is added
        // only on a fresh start to avoid duplicates.
        if (savedInstanceState == null) CheckinPestanaDialogFragment().apply fragment@{
            // Forwards the whole extras bundle, including the config under kConfig.
            arguments = intent.extras
            supportFragmentManager.beginTransaction().apply {
                add(android.R.id.content, this@fragment, null)
            }.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        GuestAssistantAnalytics.analytics.screen(this, "STAYS_" + "ONLINE_CHECKIN")
    }
}
