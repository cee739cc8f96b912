package com.zalletra.settings

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRun
import com.zalletra.app.NavBar
import com.zalletra.app.SplashScreen
import com.zalletra.app.allViews
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DemoModeTest {

    /** A long press on the settings title posts the diagnostics to the chat and, with the demo password, turns demo mode on and re-syncs in simple mode. */
    @Test
    fun longPressOnTheTitleTurnsDemoOnBehindItsPassword() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        AppObservables.fcmTokenSubject.onNext("push-token-1") // Firebase hands the device its push token
        clickable(home, t("Label_wdaa_settings"))!!.performClick()
        val settings = run.until(SettingsActivity::class.java)
        savePicture(settings, "screens")
        val title = settings.findViewById<NavBar>(R.id.navbar).titleView

        // Each call long-presses the title again, so the latest dialog is the one it just opened;
        // single() fails the test unless that dialog holds exactly one EditText.
        fun answerPassword(password: String) {
            title.performLongClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.window!!.decorView.allViews().filterIsInstance<EditText>().single().setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        answerPassword("1234")
        // The wait matches a count of exactly one, so the report is read only once the first post
        // is in.
        run.until { run.standIns.chat.posts("SPACE_ID").size == 1 }
        val report = run.standIns.chat.posts("SPACE_ID")[0]
        assertTrue(report, report.startsWith("*19791:Hotel Miradouro*") && report.endsWith("*PushToken:*\npush-token-1"))
        assertFalse(AppObservables.isDemo)
        assertTrue(run.current === settings)

        // Records each activity started from here on, so the wait below can see that a
        // SplashScreen went by even after HomeActivity has replaced it.
        val started = mutableListOf<android.app.Activity>()
        run.onStarted = { started += it }
        answerPassword("demo0000")
        run.until(60) { it is HomeActivity && started.any { s -> s is SplashScreen && s.intent.getBooleanExtra("simple", false) } }
        assertTrue(AppObservables.isDemo)
        run.until { run.standIns.chat.posts("SPACE_ID").size == 2 }
    }
}
