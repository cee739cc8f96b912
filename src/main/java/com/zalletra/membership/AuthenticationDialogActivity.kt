/*
 * Shows the authentication dialog fragment in a titleless activity that tapping outside does not
 * close. Callers build the intent through the companion, which stores the config under kConfig.
 * onCreate hands every intent extra to the fragment as its arguments.
 */
package com.zalletra.membership

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

class AuthenticationDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window features have to be requested before super.onCreate and before any content is
        // set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is locked only below Android O; on O and later the orientation is left
            // unset.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate dialog.
        if (savedInstanceState != null) return

        val dialogFragment = AuthenticationDialogFragment()
        dialogFragment.arguments = intent.extras

        val ft = supportFragmentManager.beginTransaction()
        ft.add(android.R.id.content, dialogFragment, null)
        ft.commit()
    }

    companion object {

        const val kConfig = "config"

        fun start(context: Context, config: AuthenticationDialogConfig) {
            context.startActivity(intent(context, config))
        }

        fun intent(context: Context, config: AuthenticationDialogConfig): Intent {
            return Intent(context, AuthenticationDialogActivity::class.java).putExtra(
                kConfig,
                config
            )
        }
    }
}
