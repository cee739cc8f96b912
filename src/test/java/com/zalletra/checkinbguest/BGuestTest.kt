/*
 * Runs B-Guest online check-in from the home shortcut through to the saved user. A search with a
 * name that does not fit the reservation must reach the error title. retry_btn then brings the
 * fields back for a second search with the matching name. After that, the web form's URL and page
 * content are checked. Pressing back on the form opens the confirmation popup. The test then waits
 * until that popup finishes and the user repository holds the guest's name, reservation and room.
 */
package com.zalletra.checkinbguest

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.app.findShownText
import com.zalletra.app.t
import com.zalletra.checkinbguest.Popups.CheckinBGuestPopup
import com.zalletra.checkinbguest.Popups.ConfirmCheckinBGuestPopup
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import com.zalletra.guestassistant.user.UserRepositoryInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** B-Guest online check-in: a reservation found by number and name opens its web form; leaving it confirms the guest's stay. */
@RunWith(RobolectricTestRunner::class)
class BGuestTest {

    @Test
    fun theFormLoadsAndTheConfirmationRegistersTheStay() {
        // The sample hotel with B-Guest online check-in.
        hotelWithSettings("bguest", "checkin_bguest=true")

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { home.window.decorView.findShownText(t("checkin_online_shortcut")) != null }
        clickable(home.window.decorView.findShownText(t("checkin_online_shortcut"))!!).performClick()
        val popup = run.until(CheckinBGuestPopup::class.java)

        search(run, popup, "Costa", "B7001")
        run.until { idled(); popup.findViewById<TextView>(R.id.title_tv).text == t("error_label") }
        popup.findViewById<View>(R.id.retry_btn).performClick()
        // The reservation is typed in lower case here. The URL check below expects it as typed,
        // while the saved user is expected to hold it in upper case.
        search(run, popup, "Almeida", "b7001")

        val form = run.until(CheckinBGuestWebView::class.java)
        val url = shadowOf(form.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://online.b-guest.com/reservations/reservation/detail?tenantId=madison&reservationNumber=b7001&lastName=Almeida&hash="))
        assertTrue(URL(url).readText().contains("Carla Almeida"))   // the form the web view shows

        form.onBackPressed()
        val confirm = run.until(ConfirmCheckinBGuestPopup::class.java)
        assertEquals(t("ONLINE_CHECK_IN"), confirm.findViewById<TextView>(R.id.title_tv).text.toString())
        val users = GuestHelper.get().get<UserRepositoryInterface>()
        // blockingFirst is read on each poll; the wait ends only when the popup is finishing and
        // the user's reservation equals B7001.
        run.until { idled(); confirm.isFinishing && users.userObservable.blockingFirst().reservationNumber == "B7001" }
        val user = users.userObservable.blockingFirst()
        assertEquals("Carla Almeida", user.name)
        assertEquals("B7001", user.reservationNumber)
        assertEquals("118", user.room)
    }

    private fun search(run: AppRun, popup: android.app.Activity, lastName: String, reservation: String) {
        // Needs at least two shown EditTexts and fills the last two, as last name then
        // reservation, so any earlier shown fields are left untouched.
        run.until { idled(); fields(popup).size >= 2 }
        fields(popup).takeLast(2).zip(listOf(lastName, reservation)).forEach { (field, value) -> field.setText(value) }
        popup.findViewById<View>(R.id.positive_btn).performClick()
    }

    /**
     * Only shown EditTexts count, so hidden fields in the popup's layout are skipped.
     */
    private fun fields(popup: android.app.Activity) = popup.window.decorView.allViews().filter { it is EditText && it.isShown }.map { it as EditText }

    private fun idled(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }
}
