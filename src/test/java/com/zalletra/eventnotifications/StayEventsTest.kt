package com.zalletra.eventnotifications

import com.google.gson.JsonObject
import com.zalletra.app.AppRun
import com.zalletra.app.StandardZalleTraNotification
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

/** The hotel's stay events, fetched when a "Sync" push arrives, are processed and acknowledged. */
@RunWith(RobolectricTestRunner::class)
class StayEventsTest {

    @Test
    fun syncPushChecksTheGuestInAndAcknowledgesTheEvents() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        val api = run.standIns.guestApi
        val stay = """{"id":1001,"room_number":"204","guest":{"last_name":"Silva"}}"""
        fun event(type: String) = api.addEventNotification(JsonObject().apply { addProperty("type", type); addProperty("payload", stay) })
        event("Checkin")
        event("UpdateRoom")
        val checkinRepo = StandAloneContext.getKoin().koinContext.get<CheckinNoniusRepositoryInterface>()

        StandardZalleTraNotification.tryDisplayStandardNotif(home, mapOf("alert" to "Your stay was updated", "action" to """{"screen":"Sync"}"""), Instant.now())

        // The check-in comes first: the guest's stay (room 204 of the Nonius stand-in) is saved.
        run.until { checkinRepo.isCheckedIn }
        // Both events fetched are acknowledged as handled.
        run.until { api.eventNotifications().count { it["processed"].asBoolean && it["update"]?.asJsonObject?.get("updateType")?.asString == "Handled" } == 2 }
    }
}
