/*
 * Follows an unregistered guest from the home's concierge view into the assistant chat, through
 * the registration popup, to a sent message. Before launch, EmojiCompat is reset with a loader
 * that reports a metadata repo at once. After the assistant opens, the device location is replaced
 * on AppObservables.system. Registration is confirmed both in the app's user state and in
 * run.standIns.guestApi's user list, and that user's id then keys the message thread.
 */
package com.zalletra.guestassistant

import android.app.Activity
import android.graphics.Typeface
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRun
import com.zalletra.app.DeviceObservables
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.home.HomeActivity
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A guest who has not registered yet is asked to from the chat, registers in its popup and chats. */
@RunWith(RobolectricTestRunner::class)
class ChatRegistrationTest {

    /**
     * EditText is excluded so that an input holding the same text cannot match in place of a label
     * or button.
     */
    private fun View.shown(text: String) = allViews().firstOrNull { it is TextView && it !is EditText && it.text.toString() == text && it.isShown } as TextView?

    private fun Activity?.shown(text: String) = this?.window?.decorView?.shown(text)

    @Test
    fun unregisteredGuestRegistersInThePopupAndSends() {
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onLoaded(MetadataRepo.create(Typeface.DEFAULT)) }) {})
        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60)
        // The predicate returns the activity once a shown ConciergeView exists, and that view is
        // clicked.
        run.until { a -> a?.window?.decorView?.allViews().orEmpty().any { it is ConciergeView && it.isShown } }!!
                .window.decorView.allViews().first { it is ConciergeView }.performClick()
        val assistant = run.until(GuestAssistantActivity::class.java)

        // The phone's location (Play services' fused location, not in Robolectric) has a fix.
        val fix = Location("fused").apply { latitude = 38.72; longitude = -9.14 }
        // Kotlin delegation keeps every other member of the previous system object; only locations
        // and location are overridden, so both return the fixed position.
        AppObservables.system = object : DeviceObservables by AppObservables.system {
            override val locations: Observable<Location> = Observable.just(fix)
            override val location: Single<Location> = Single.just(fix)
        }

        // The chat shows the not-registered row; its button opens the registration popup.
        run.until { it.shown(t("register_before_use_chat")) != null }
        assistant.shown(t("register"))!!.performClick()
        // run.until yields an activity, so the dialog is read again from ShadowDialog once it is
        // showing.
        val popup = run.until { ShadowDialog.getLatestDialog()?.isShowing == true }.let { ShadowDialog.getLatestDialog() }
        val form = popup.window!!.decorView
        // Each input is the first EditText under its label's parent.
        fun field(label: String) = (form.shown(label)!!.parent as View).allViews().filterIsInstance<EditText>().first()
        field(t("Label_wdaa_form_name")).setText("Rui Costa")
        field(t("Label_wdaa_form_email")).setText("rui@example.com")
        field(t("Label_wdaa_form_phone_number")).setText("+351912000111")
        form.shown(t("Label_wdaa_submit"))!!.performClick()
        // Both the closed popup and the registered user state must hold before the server's user
        // list is read.
        run.until { !popup.isShowing && AppObservables.user.value?.status?.isRegistered == true }
        val guest = run.standIns.guestApi.users().last()
        assertEquals("Rui Costa", guest["name"].asString)

        // Registered, the row is gone and a message reaches the reception.
        run.until { it.shown(t("register_before_use_chat")) == null }
        val input = assistant.window.decorView.allViews().filterIsInstance<EditText>().first()
        val send = assistant.shown(t("Label_wdaa_concierge_screen_sendbutton"))!!
        // Send stays disabled until the input has text: while disabled, the text is set again, and
        // the loop ends once the button is enabled.
        run.until { send.isEnabled.also { if (!it) input.setText("Is breakfast served until 11?") } }
        send.performClick()
        // The thread key joins 7 and the new guest's id taken from the user list.
        run.until { run.standIns.guestApi.messages("7-${guest["id"].asLong}").any { it["message"].asString == "Is breakfast served until 11?" } }
    }
}
