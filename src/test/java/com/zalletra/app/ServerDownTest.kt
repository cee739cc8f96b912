/*
 * Starts the app with the servers unreachable and waits for the error dialog. It then makes them
 * reachable, taps the dialog's positive button and expects the home screen.
 */
package com.zalletra.app

import android.app.AlertDialog
import android.content.DialogInterface
import com.zalletra.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerDownTest {

    @Test
    fun serverDownShowsTheErrorAndRetryAfterItIsBackLandsOnHome() {
        val run = AppRun()
        run.standIns.setReachable(false)
        try {
            run.launch()
            // Only an appcompat AlertDialog that is showing ends the wait; a framework dialog
            // keeps it going.
            run.until { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        } finally {
            // In finally, so a timeout in the wait above still leaves the servers reachable for
            // later tests.
            run.standIns.setReachable(true)
        }
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.until(HomeActivity::class.java, 60)
    }
}
