package com.zalletra.guestassistant

import com.zalletra.app.allViews
import android.app.Activity
import android.graphics.Typeface
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import com.zalletra.forms.FormFieldInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.app.BasicRouting
import com.zalletra.app.StandardZalleTraNotification
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.home.HomeActivity
import com.google.android.material.tabs.TabLayout
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.RequestDetailsActivity
import com.zalletra.guestassistant.requests.UniworldRequest
import com.zalletra.guestassistant.requests.merge
import io.swagger.client.model.RequestDTO
import io.swagger.client.model.RequestTypeDTO
import com.zalletra.requests.RequestFormActivity
import com.zalletra.services.EntityRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuestAssistantTest {

    /**
     * A null activity, window or decor view gives an empty list, so the finders below return null
     * instead of throwing while no activity is up yet.
     */
    private fun Activity?.all() = this?.window?.decorView?.allViews().orEmpty()

    /**
     * EditTexts are excluded so typed content never matches a label, and only shown views count;
     * the first match in tree order wins.
     */
    private fun Activity?.text(text: String) = all().firstOrNull { it is TextView && it !is EditText && it.text.toString() == text && it.isShown }

    /** The text box of the form field labelled [label]. */
    private fun Activity.field(label: String) = (text(label)!!.parent as View).allViews().filterIsInstance<EditText>().first()

    /** A tap on [view] reaches the nearest view that listens for clicks (a list row). */
    private fun tap(view: View) {
        // Starts from the view itself and climbs through its parents; first throws if no view up
        // to the root has a click listener.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** Launches the app, lands on home and opens the guest assistant with the header's bell. */
    private fun openAssistant(): AppRun {
        // The device's emoji font (Play services' font provider is not here).
        EmojiCompat.reset(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { it.onLoaded(MetadataRepo.create(Typeface.DEFAULT)) }) {})
        val run = AppRun().launch()
        // Only this wait passes the larger limit of 60; the later waits use the default.
        run.until(HomeActivity::class.java, 60)
        // The concierge view may exist before it is shown, so the wait is on a shown one; the
        // click then goes to the first ConciergeView in tree order.
        run.until { a -> a.all().any { it is ConciergeView && it.isShown } }.all().first { it is ConciergeView }.performClick()
        run.until(GuestAssistantActivity::class.java)
        return run
    }

    /** The guest fills in the profile (reached from the settings' profile option) and saves it. */
    private fun register(run: AppRun, name: String, phone: String, email: String) {
        // The assistant is the context for the profile route's intent; run.current is non-null
        // only after openAssistant has run.
        val assistant = run.current!!
        run.start(AppRouteResolver.asIntent(BasicRouting.UserProfile, assistant)!!)
        val profile = run.until(ProfileActivity2::class.java)
        profile.field(t("Label_wdaa_form_name")).setText(name)
        // Optional fields are labelled with the field's text, a space and the translated
        // "optional", so the lookup has to build that same string.
        profile.field(t("Label_wdaa_form_phone_number") + " " + t("optional")).setText(phone)
        profile.field(t("Label_wdaa_form_email") + " " + t("optional")).setText(email)
        profile.text(t("Label_wdaa_save"))!!.performClick()
        // Waiting also for the user observable to report a registered status makes sure later
        // steps act as a registered guest.
        run.until { it is GuestAssistantActivity && AppObservables.user.value?.status?.isRegistered == true }
    }

    @Test
    fun guestRegistersAndChatsWithReception() {
        val run = openAssistant()
        val api = run.standIns.guestApi
        register(run, "Ana Lopes", "+351912345678", "ana@example.com")
        val guest = api.users().last()
        assertEquals("Ana Lopes", guest["name"].asString)

        val assistant = run.current!!
        val input = assistant.all().filterIsInstance<EditText>().first()
        val send = assistant.text(t("Label_wdaa_concierge_screen_sendbutton"))!!
        // Each poll that finds the button disabled types the message again; the loop ends only
        // once the button is enabled, so the click below is not lost.
        run.until { send.isEnabled.also { if (!it) input.setText("Hello, can I have towels?") } }
        send.performClick()
        val conversation = "7-${guest["id"].asLong}"
        run.until { api.messages(conversation).any { it["message"].asString == "Hello, can I have towels?" } }

        api.reply(conversation, "Of course, they are on their way.")
        // The reply is given a wait limit of 30, larger than the default.
        run.until(30) { it.text("Of course, they are on their way.") != null }
        savePicture(assistant, "screens")
    }

    @Test
    fun requestFromTheFormIsPostedListedAndShowsItsNotes() {
        val run = openAssistant()
        val api = run.standIns.guestApi
        register(run, "Ana Lopes", "+351912345678", "ana@example.com")

        // Picks the entity's request whose requestTypeId is 1; getEntity must already be loaded by
        // the launch.
        val towels = EntityRepository.getEntity()!!.entityRequests.first { it.requestTypeId == 1 }
        run.start(RequestFormActivity.getIntent(run.current!!, towels))
        val form = run.until(RequestFormActivity::class.java)
        // The form's fields are built after the activity starts, so they are waited for before
        // being edited.
        run.until { form.text(t("Label_wdaa_form_name")) != null }
        // The name is required: left empty, the request is refused and the field shows its error.
        val before = api.requests().size
        form.field(t("Label_wdaa_form_name")).setText("")
        form.text(t("Label_wdaa_send"))!!.performClick()
        // The EditText found for the label is also the form field, so its error state can be read
        // through FormFieldInterface.
        run.until { (form.field(t("Label_wdaa_form_name")) as FormFieldInterface<*>).errorIsVisible }
        assertEquals(before, api.requests().size)

        form.field(t("Label_wdaa_form_name")).setText("Ana Lopes")
        form.field(t("Label_wdaa_form_room_number") + " " + t("optional")).setText("204")
        form.text(t("Label_wdaa_send"))!!.performClick()
        savePicture(form, "screens")
        // Posting is asynchronous, so the count is polled until it grows past the value taken
        // before.
        run.until { api.requests().size > before }
        val request = api.requests().last()
        // The room number is stored under the translated label alone, without the " optional"
        // suffix the on-screen label carries.
        assertEquals("204", request["requestItems"].asJsonArray.map { it.asJsonObject }.first { it["key"].asString == t("Label_wdaa_form_room_number") }["value"].asString)
        api.addNote(request["id"].asLong, "Towels are on their way to room 204.")

        // After a successful post, the form gives way to the assistant again.
        val assistant = run.until(GuestAssistantActivity::class.java)
        assistant.findViewById<TabLayout>(R.id.tab_layout).getTabAt(GuestAssistantActivity.TAB_REQUESTS)!!.select()
        // The request's row, below the request types' shortcuts of the same names.
        savePicture(run.until { it.text("Extra towels") != null }!!, "screens-requests")
        // The last matching view in tree order is the request's row. tap climbs from the text to
        // the row's click listener.
        tap(run.until { it.text("Extra towels") != null }.all().last { it is TextView && it.text.toString() == "Extra towels" && it.isShown })
        run.until(RequestDetailsActivity::class.java)
        run.until(40) { it.text("Towels are on their way to room 204.") != null }

        // The list's refresh merges the server's summary over a stored request: its Uniworld part stays.
        val stored = Request(serverId = 7, uniworld = UniworldRequest("EX-PINHAO-1", excursionDate = null))
        // The summary carries only an id, a state and a type, with no Uniworld data that could
        // overwrite the stored one.
        val summary = RequestDTO().id(7).state(RequestDTO.StateEnum.NEW).type(RequestTypeDTO().id(1))
        assertEquals(stored.uniworld, stored.merge(summary).uniworld)
    }

    @Test
    fun pushedNotificationShowsInTheNotificationsTab() {
        val run = openAssistant()
        val assistant = run.current!!
        assistant.findViewById<TabLayout>(R.id.tab_layout).getTabAt(GuestAssistantActivity.TAB_NOTIFICATIONS)!!.select()
        // With none yet, the empty text is pushed down by half the list's height.
        val empty = run.until { it.text(t("no_notifications")) != null }.text(t("no_notifications"))!!
        // The padding equals half the parent's height under integer division; for example, a
        // parent 801 pixels tall gives a padding of 400.
        assertEquals((empty.parent as View).height / 2, empty.paddingTop)
        // The push payload's "alert" entry is the body and "Title" is the heading; the call
        // returns true when it shows the notification.
        assertTrue(StandardZalleTraNotification.tryDisplayStandardNotif(assistant, mapOf("alert" to "The pool opens at 8 tonight.", "Title" to "Pool"), Instant.now()))
        run.until { it.text("The pool opens at 8 tonight.") != null && it.text("Pool") != null }
    }
}
