package com.zalletra.checkin

import com.zalletra.app.allViews
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.R
import com.zalletra.common.CheckinHelper
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reservation validation against the Nonius cloud stand-in (the sample hotel's checkInType). */
@RunWith(RobolectricTestRunner::class)
class CheckinTest {

    @Test
    fun wrongReservationIsRefusedAndTheMatchingOneChecksIn() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // The dialog that the features needing a stay open (door lock, bill, TV, requests).
        run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
        val dialog = run.until(CheckinNoniusDialogActivity::class.java)
        val checkin = GuestHelper.get().get<CheckinNoniusRepositoryInterface>()

        submit(run, dialog, "Costa", "R1001")
        assertTrue(text(dialog, R.id.status_tv).startsWith(t("failed_checkin")))
        assertFalse(checkin.isCheckedIn)

        dialog.findViewById<View>(R.id.positive_btn).performClick()   // retry
        submit(run, dialog, "Silva", "R1001")
        assertEquals(text(dialog, R.id.status_tv), t("welcome_title") + " Mrs. Ana Silva!", text(dialog, R.id.title_tv))
        assertTrue(checkin.isCheckedIn)
    }

    /** Fills in the form (last name, reservation number), validates and waits for the answer. */
    private fun submit(run: AppRun, dialog: Activity, lastName: String, reservation: String) {
        waitFor(run) { fields(dialog).size == 2 }
        fields(dialog).zip(listOf(lastName, reservation)).forEach { (field, value) -> field.setText(value) }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        waitFor(run) { fields(dialog).isEmpty() && dialog.findViewById<View>(R.id.positive_btn).isShown }
    }

    /** Runs the app, with frames drawn, until [done]. */
    private fun waitFor(run: AppRun, seconds: Int = 20, done: (Activity?) -> Boolean) {
        run.until(seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done(it)
        }
    }

    private fun fields(dialog: Activity) = dialog.window.decorView.allViews().filter { it is EditText && it.isShown }.map { it as EditText }.toList()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
