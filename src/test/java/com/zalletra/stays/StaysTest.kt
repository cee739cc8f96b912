package com.zalletra.stays

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.app.findShownText
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.forms.FormFieldInterface
import com.zalletra.home.HomeActivity
import devicekeystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Your Stays: a Pestana member signs in from the shortcut, sees the stays and adds a reservation found by number and name. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StaysTest {

    @Test
    fun aMemberSeesTheStaysAndAddsAReservation() {
        // The sample hotel as the Pestana hotel PMD, with Your Stays on.
        hotelWithSettings("stays", "PESID=PMD", "your_stays=true")

        AndroidKeyStoreStandIn.install()   // the device's key store, for the login kept encrypted
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { home.window.decorView.findShownText(t("YOUR_STAYS")) != null }
        clickable(home.window.decorView.findShownText(t("YOUR_STAYS"))!!).performClick()
        val dialog = run.until(CheckinPestanaDialogActivity::class.java)
        run.until { idled(); dialog.findViewById<View>(R.id.ppg_login).isShown }
        dialog.findViewById<View>(R.id.ppg_login).performClick()
        fill(run, dialog.window.decorView, "PPG5501", "Madeira#77")
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        run.until { idled(); dialog.findViewById<android.widget.TextView>(R.id.positive_btn).let { it.isShown && it.text == t("ok") } }
        dialog.findViewById<View>(R.id.positive_btn).performClick()

        // The member's two reservations at this hotel, the first stored (ids 1 and 2, as the header
        // and form rows had), not the cancelled one elsewhere.
        val stays = run.until { idled(); it is StaysActivity && codes(it) == listOf("PM2001", "PM2003") }!!
        assertNull(stays.window.decorView.findShownText("PL3001"))

        stays.findViewById<View>(R.id.right_button).performClick()
        val add = ShadowDialog.getLatestDialog()
        fill(run, add.window!!.decorView, "Costa", "PM2002")   // not the guest's name
        add.findViewById<View>(R.id.positive_btn_dialog).performClick()
        run.until { idled(); ShadowToast.getTextOfLatestToast() == t("Invalid_data_please_try_again") }
        fill(run, add.window!!.decorView, "Ferreira", "PM2002")
        add.findViewById<View>(R.id.positive_btn_dialog).performClick()
        run.until { idled(); !add.isShowing && stays.window.decorView.findShownText("PM2002") != null }
        assertEquals(listOf("PM2001", "PM2003", "PM2002"), codes(stays))
        savePicture(stays, "screens")

        // Opened again, the form still checks its fields: a name left empty shows its error.
        stays.findViewById<View>(R.id.right_button).performClick()
        run.until { idled(); add.isShowing }
        val (name, number) = fields(add.window!!.decorView)
        name.setText("")
        number.requestFocus(); name.requestFocus(); number.requestFocus()
        run.until { idled(); (name as FormFieldInterface<*>).errorIsVisible }
    }

    private fun fill(run: AppRun, root: View, vararg values: String) {
        run.until { idled(); fields(root).size == values.size }
        fields(root).zip(values.toList()).forEach { (field, value) -> field.setText(value) }
    }

    private fun fields(root: View) = root.allViews().filter { it is EditText && it.isShown }.map { it as EditText }

    private fun codes(stays: Activity) = stays.findViewById<View>(R.id.rv_main).allViews()
            .filter { it.id == R.id.tv_reservation_code && it.isShown }.map { (it as android.widget.TextView).text.toString() }

    private fun idled(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }
}
