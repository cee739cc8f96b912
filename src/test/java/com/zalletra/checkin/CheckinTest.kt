/*
 * Drives the Nonius check-in dialog end to end. The app is launched, home is awaited, and the
 * dialog is opened through CheckinHelper's intent for the door-lock feature. The same dialog is
 * then used twice, in order. First, a reservation paired with a non-matching name must leave
 * status_tv on the failure text and the repository not checked in. After the retry button, the
 * matching name must succeed. The repository is read from the guest scope given by GuestHelper,
 * the same one the app resolves through Koin.
 */
package com.zalletra.checkin

import android.app.Activity
import android.view.View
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

/** Reservation validation against the Nonius cloud stand-in (the sample hotel's checkInType). */
@RunWith(RobolectricTestRunner::class)
class CheckinTest {

    @Test
    fun wrongReservationIsRefusedAndTheMatchingOneChecksIn() {
        val run = AppRun().launch()
        // The 60 gives app start a longer wait than the later until calls, which use AppRun's
        // default.
        val home = run.until(HomeActivity::class.java, 60)
        // The dialog that the features needing a stay open (door lock, bill, TV, requests).
        run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
        val dialog = run.until(CheckinNoniusDialogActivity::class.java)
        val checkin = GuestHelper.get().get<CheckinNoniusRepositoryInterface>()

        submitReservation(run, dialog, "Costa", "R1001")
        assertTrue(text(dialog, R.id.status_tv).startsWith(t("failed_checkin")))
        assertFalse(checkin.isCheckedIn)

        dialog.findViewById<View>(R.id.positive_btn).performClick()   // retry
        submitReservation(run, dialog, "Silva", "R1001")
        // This assertEquals takes a message first: status_tv's text is only the failure message.
        // The values compared are the welcome title followed by the guest's salutation and name,
        // against title_tv.
        assertEquals(text(dialog, R.id.status_tv), t("welcome_title") + " Mrs. Ana Silva!", text(dialog, R.id.title_tv))
        assertTrue(checkin.isCheckedIn)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
