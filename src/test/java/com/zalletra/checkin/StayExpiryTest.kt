/*
 * Checks that the periodic stay validation checks the guest out once the Nonius service no longer
 * has the reservation. The hotel settings shorten the interval to one second so the timer fires
 * within the waits. The guest checks in through the door dialog and the dialog is dismissed; only
 * then is checkOut called on run.standIns.nonius. Each wait calls idled() before its condition,
 * because Robolectric's paused main looper runs delayed tasks only as its clock is advanced.
 */
package com.zalletra.checkin

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.R
import com.zalletra.common.CheckinHelper
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import com.zalletra.ui.ZalleTraAlertActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The stay validation timer: a stay that the Nonius cloud no longer knows is checked out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StayExpiryTest {

    @Test
    fun anEndedStayIsCheckedOutAndTheAlertShows() {
        // The sample hotel's settings, re-validating the stay every second.
        hotelWithSettings("stay-expiry", "stay_validation_interval_seconds=1")

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
        val dialog = run.until(CheckinNoniusDialogActivity::class.java)
        val checkin = GuestHelper.get().get<CheckinNoniusRepositoryInterface>()
        submitReservation(run, dialog, "Costa", "R1002")   // leaves today
        // The check-in answer arrives asynchronously, so the wait needs both the repository flag
        // and the dialog's welcome title before the picture is saved.
        run.until(20) { idled(); checkin.isCheckedIn && dialog.findViewById<TextView>(R.id.title_tv).text.startsWith(t("welcome_title")) }
        savePicture(dialog, "screens")
        dialog.findViewById<View>(R.id.positive_btn).performClick()

        // Counted before the checkout, so the final assert can require exactly one more
        // HomeActivity controller afterwards.
        val homes = homes(run)
        run.standIns.nonius.checkOut("R1002")   // the front desk ends the stay
        // Home is brought back and the alert started over it.
        run.until(20) { idled(); alerts(run).isNotEmpty() }
        val alert = alerts(run).single()
        assertEquals(t("checkout_complete"), alert.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals(t("checkout_stay_cleared"), alert.findViewById<TextView>(R.id.status_tv).text.toString())
        assertFalse(checkin.isCheckedIn)
        assertEquals(homes + 1, homes(run))
    }

    private fun homes(run: AppRun) = run.controllers.count { it.get() is HomeActivity }

    /**
     * Alerts that are already finishing are left out; the test then requires exactly one with
     * single().
     */
    private fun alerts(run: AppRun) = run.controllers.map { it.get() }.filter { it is ZalleTraAlertActivity && !it.isFinishing }

    /**
     * Moves the main looper's clock 100 ms, running any tasks due in that span, so every poll of
     * an until lambda lets time pass.
     */
    private fun idled(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }
}
