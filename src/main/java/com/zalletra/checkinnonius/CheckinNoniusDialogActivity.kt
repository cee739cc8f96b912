/*
 * Hosts the check-in dialog: callers pass a CheckinDialogConfig in the intent. onCreate sets up a
 * title-less window that does not close on outside touches, then adds CheckinNoniusDialogFragment
 * with the intent's extras as its arguments.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.guestassistant.GuestAssistantAnalytics

class CheckinNoniusDialogActivity : AppCompatActivity() {

    companion object {

        const val kConfig = "config"
        const val kOnSuccess = "ON_SUCCESS"

        fun intent(context: Context, config: CheckinDialogConfig): Intent =
            Intent(context, CheckinNoniusDialogActivity::class.java)
                    .putExtra(kConfig, config)

        fun start(context: Context, config: CheckinDialogConfig) {
            val intent = Intent(context, CheckinNoniusDialogActivity::class.java)
                    .putExtra(kConfig, config)
            context.startActivity(intent)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate because window features cannot be requested once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        val fragment = CheckinNoniusDialogFragment()
        fragment.arguments = intent.extras
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one, and adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, null).commit()
    }

    override fun onResume() {
        super.onResume()
        // A screen view is recorded on every resume, not just the first.
        GuestAssistantAnalytics.analytics.screen(this, "STAYS_" + "ONLINE_CHECKIN")
    }
}
