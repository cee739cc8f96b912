package com.zalletra.requests

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.allViews
import com.zalletra.app.clickable
import com.zalletra.app.t
import com.zalletra.common.Registry
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.features.clickable
import com.zalletra.forms.FormFieldInterface
import com.zalletra.forms.QuantityField
import com.zalletra.forms.SelectField
import com.zalletra.guestassistant.GuestAssistantActivity
import com.zalletra.guestassistant.R
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/**
 * A Uniworld excursion and a gift (request types of app 101 with "uniworld:" and "uniworld-gift:"
 * URLs) are booked and ordered from their request forms.
 */
@RunWith(RobolectricTestRunner::class)
class UniworldExcursionTest {

    @Test
    fun excursionDatesAreListedABookingIsKeptWithinTheGuestsAndPlacesLeftAndAGiftIsOrdered() {
        // The restaurant app's entity (8) on the river cruise tenant, its cruise API at the stand-in.
        val app = File(hotelWithSettings("uniworld", "uniworld_url=https://api.cruise-service.example/api", entity = 8), "entities/8/config/app.json")
        app.writeText(app.readText().replaceFirst("{", "{ \"noniusTenant\": \"douro\","))

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.enterPin(home, "4321")
        run.until(60) { a -> Registry.appId == 101 && a is HomeActivity && a !== home && a.window.decorView.allViews().any { it is ConciergeView && it.isShown } }!!
                .window.decorView.allViews().first { it is ConciergeView }.performClick()
        run.until(GuestAssistantActivity::class.java).findViewById<TabLayout>(R.id.tab_layout).getTabAt(GuestAssistantActivity.TAB_REQUESTS)!!.select()
        fun shortcut(name: String) = run.current?.window?.decorView?.allViews().orEmpty().firstOrNull { it is TextView && it.text.toString() == name && it.isShown }
        run.until { shortcut("Pinhão wine estate visit") != null }
        clickable(shortcut("Pinhão wine estate visit")!!).performClick()
        val form = run.until(RequestFormActivity::class.java)

        // The dates of this excursion (not the other excursions) within the next days.
        fun views(on: Activity = form) = on.window.decorView.allViews()
        run.until { views().any { it is SelectField && it.spinner.adapter.count > 0 && it.spinner.adapter.getItem(0) is RequestFormBuilder.ExcursionForSelect } }
        val dates = views().filterIsInstance<SelectField>().single().spinner
        assertEquals(listOf("${LocalDate.now().plusDays(1)}T09:30", "${LocalDate.now().plusDays(3)}T14:00"),
                (0 until dates.adapter.count).map { dates.adapter.getItem(it).toString() })
        dates.setSelection(0)
        fun field(tag: String, on: Activity = form) = views(on).first { it is FormFieldInterface<*> && it.formField.tag == tag }
        (field("Label_wdaa_form_room_number") as EditText).setText("204")
        (field("booking_number") as EditText).setText("DRW-1001")

        /** Books [adults] and returns the refusal shown, or null once the stand-in keeps the booking. */
        fun book(adults: Int): String? {
            (field(RequestFormBuilder.uniworldAdultCode) as QuantityField).setValue(adults)
            val before = ShadowDialog.getLatestDialog()
            clickable(form, t("Label_wdaa_send"))!!.performClick()
            run.until { ShadowDialog.getLatestDialog() !== before || run.standIns.cruise.bookings().isNotEmpty() }
            val alert = ShadowDialog.getLatestDialog().takeIf { it !== before } ?: return null
            return alert.allViews().filterIsInstance<TextView>().map { it.text.toString() }.also { alert.dismiss() }
                    .first { it.startsWith("Booking") || it.startsWith("Only") }
        }
        // The room of 4 guests: 5 people are too many; 4 are more than the 3 adult places left.
        assertEquals("Booking for 5 people is over the limit of 4 people.", book(5))
        assertEquals("Only 3 adult and 2 child places are left on this excursion.", book(4))
        assertEquals(null, book(2))
        val booking = run.standIns.cruise.bookings().single()
        assertEquals(listOf("ACC-204", "EX-PINHAO-1", "2"), listOf("account_id", "excursion_id", "participants").map {
            booking[it].let { v -> if (v.isJsonObject) v.asJsonObject["adult"].asString else v.asString } })

        // A gift of the ship's shop, for the same stay: the cruise service keeps the order. (The
        // requests wait for the guest's registration, so the guest leaves the booking's form.)
        form.finish()
        run.until { shortcut("Port wine gift box") != null }
        clickable(shortcut("Port wine gift box")!!).performClick()
        val gift = run.until { it is RequestFormActivity && it !== form }!!
        run.until { views(gift).any { it is FormFieldInterface<*> && it.formField.tag == "booking_number" } }
        (field("Label_wdaa_form_room_number", gift) as EditText).setText("204")
        (field("booking_number", gift) as EditText).setText("DRW-1001")
        clickable(gift, t("Label_wdaa_send"))!!.performClick()
        run.until { run.standIns.cruise.orders().isNotEmpty() }
        assertEquals(listOf("ACC-204", "SHOP-PINHAO", "PORT-BOX", "24.90"),
                listOf("account_id", "outlet_id", "product_id", "price").map { run.standIns.cruise.orders().single()[it].asString })
    }
}
