/*
 * Walks a member through Pestana online check-in from the home shortcut. Login fails once and is
 * retried. Next, the main guest's form is confirmed and a check-in with one of two guests is
 * refused locally. The companion is then added through the new-guest form, which is filled by
 * matching each FormFieldInterface's tag against a map. The final check-in is verified on
 * run.standIns.pestana and on the Nonius repository's CheckedIn state. Every wait polls with
 * idled(), which advances the main looper 100 ms so delayed main-thread work runs.
 */
package com.zalletra.checkinpestana

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.app.findShownText
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import devicekeystore.AndroidKeyStoreStandIn
import com.zalletra.forms.FormFieldInterface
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Pestana online check-in: a member signs in, the stay open for online check-in comes up with the
 * main guest's details, the accompanying guest is mandatory, and the check-in from the summary is
 * accepted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the guest list lays out its rows
class PestanaCheckinTest {

    @Test
    fun aMemberChecksInOnlineWithTheAccompanyingGuest() {
        // The sample hotel as the Pestana hotel PMD, accompanying guests mandatory.
        hotelWithSettings("pestana", "PESID=PMD", "checkin_mandatory_additional_guests=true")

        // Installed before AppRun launches the app, so the key store is in place before any screen
        // starts.
        AndroidKeyStoreStandIn.install()
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { home.window.decorView.findShownText(t("checkin_online_shortcut")) != null }
        clickable(home.window.decorView.findShownText(t("checkin_online_shortcut"))!!).performClick()
        val dialog = run.until(CheckinPestanaDialogActivity::class.java)
        run.until { idled(); dialog.findViewById<View>(R.id.ppg_login).isShown }
        dialog.findViewById<View>(R.id.ppg_login).performClick()

        login(run, dialog, "joao.santos@example.com", "wrong")
        // A failed login is detected by the positive button's label turning to retry; its click
        // must bring back the two fields login() waits for.
        run.until { idled(); button(dialog) == t("retry") }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        login(run, dialog, "joao.santos@example.com", "Madeira#77")

        // The main guest's form, filled in from the reservation; its countries are confirmed as
        // leaving each field does.
        run.until { idled(); button(dialog) == t("checkin_label") && formFields(dialog).isNotEmpty() }
        // Only AutoCompleteTextView fields are validated here; the other fields keep the values
        // the reservation filled in.
        formFields(dialog).filterIsInstance<AutoCompleteTextView>().forEach { it.performValidation() }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        // The text 1 / 2 shows that the main guest is saved and that one more guest is still
        // expected; it becomes 2 / 2 after the companion.
        run.until { idled(); text(dialog, R.id.number_guests) == "1 / 2" }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        // The refusal is shown as a toast, so the wait compares the latest toast's text with the
        // mandatory-guests message.
        run.until { idled(); ShadowToast.getTextOfLatestToast() == t("mandatory_additional_guests_msg") }
        assertTrue(run.standIns.pestana.checkIns().isEmpty())   // refused before anything is sent

        // The guest list lays out the rows it has room for: bring the new guest's row in.
        run.until { idled(); dialog.findViewById<RecyclerView>(R.id.reservationsRecyclerView).scrollToPosition(1); dialog.window.decorView.findShownText(t("new_guest")) != null }
        clickable(dialog.window.decorView.findShownText(t("new_guest"))!!).performClick()
        run.until { idled(); button(dialog) == t("Label_wdaa_submit") }
        val companion = mapOf("Label_wdaa_first_name" to "Rita", "Label_wdaa_last_name" to "Santos", "Label_wdaa_birth_date" to "1983-09-02",
                "identity_number" to "23456789", "identity_issuer" to "República Portuguesa", "identity_expiration_date" to "2031-01-15",
                "Label_wdaa_form_phone_number" to "+351913000112")
        // Fields are matched by formField.tag. A field whose tag is not in the map keeps its
        // value, and a map entry with no matching field is ignored.
        formFields(dialog).forEach { field -> companion[field.formField.tag]?.let { field.setValue(it) } }
        // Every country field of the companion form gets the same text and is validated at once,
        // so the value is accepted before submit.
        formFields(dialog).filterIsInstance<AutoCompleteTextView>().forEach { it.setText("Portugal"); it.performValidation() }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        run.until { idled(); text(dialog, R.id.number_guests) == "2 / 2" }

        dialog.findViewById<View>(R.id.positive_btn).performClick()
        val checkin = GuestHelper.get().get<CheckinNoniusRepositoryInterface>()
        run.until { idled(); checkin.isCheckedIn }
        // single() requires exactly one recorded check-in, so the earlier refused attempt must not
        // have added one.
        val checkIn = run.standIns.pestana.checkIns().single()
        assertEquals("PM2001", checkIn.get("number").asString)
        assertEquals("Rita", checkIn.getAsJsonArray("accompanyguests")[0].asJsonObject.get("firstname").asString)
        // The cast assumes the current state is CheckedIn; any other state fails the test with a
        // ClassCastException.
        assertEquals("512", (checkin.state.blockingFirst() as CheckinNoniusState.CheckedIn).checkinData.room)
        // The member's login is kept encrypted on the device.
        val login = dialog.filesDir.listFiles()!!.single { it.name.startsWith("checkin_pestana_store.") }
        assertFalse(login.readText().contains("PPG5501"))
    }

    private fun login(run: AppRun, dialog: Activity, user: String, password: String) {
        // Waits for the positive button and exactly two shown EditTexts in custom_content, which
        // are filled in view order as user then password.
        run.until { idled(); dialog.findViewById<View>(R.id.positive_btn).isShown && edits(dialog).size == 2 }
        edits(dialog).zip(listOf(user, password)).forEach { (field, value) -> field.setText(value) }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
    }

    private fun edits(dialog: Activity) = dialog.findViewById<View>(R.id.custom_content).allViews().filter { it is EditText && it.isShown }.map { it as EditText }

    private fun formFields(dialog: Activity) = dialog.findViewById<View>(R.id.custom_content).allViews().filterIsInstance<FormFieldInterface<*>>()

    /**
     * Returns null while the button is hidden, so a wait on its label cannot match the text of an
     * invisible button.
     */
    private fun button(dialog: Activity) = dialog.findViewById<TextView>(R.id.positive_btn).let { if (it.isShown) it.text.toString() else null }

    private fun text(dialog: Activity, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    private fun idled(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return true
    }
}
