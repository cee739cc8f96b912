package com.zalletra.eventnotifications

import com.google.gson.JsonObject
import com.zalletra.app.AppRun
import com.zalletra.app.StandardZalleTraNotification
import com.zalletra.app.hotelWithSettings
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.doorlock.integration.DoorLockStatus
import com.zalletra.doorlock.integration.allowBluetooth
import com.zalletra.doorlock.integration.doorLockManager
import com.zalletra.doorlock.integration.setUpRoomKey
import com.zalletra.doorlock.integration.waitFor
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import java.io.File

/**
 * Stays validated by the hub (authenticate_with_hub): the front desk moves the guest to another
 * room, then checks her out, and the stay events of the "Sync" push follow both.
 */
@RunWith(RobolectricTestRunner::class)
class HubStayChangesTest {

    @Test
    fun aRoomChangeDropsTheDoorKeyAndACheckoutChecksTheGuestOut() {
        hotelWithSettings("hub-stay-changes", "authenticate_with_hub=1")
        val hub = File("target/hub-stay-changes-hub").apply { deleteRecursively() }
        File("stubs/hub/data").copyRecursively(hub)
        System.setProperty("hub.data", hub.absolutePath)
        allowBluetooth()

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        setUpRoomKey(run, home)
        val checkin = StandAloneContext.getKoin().koinContext.get<CheckinNoniusRepositoryInterface>()
        fun room() = (checkin.state.blockingFirst() as? CheckinNoniusState.CheckedIn)?.checkinData?.room
        assertEquals("204", room())
        val stays = File(hub, "stays.json")
        /** The front desk changes the stay, and the hotel's event reaches the phone with a "Sync" push. */
        fun frontDesk(event: String, change: Pair<String, String>, room: String) {
            stays.writeText(stays.readText().replaceFirst(change.first, change.second))
            run.standIns.guestApi.addEventNotification(JsonObject().apply {
                addProperty("type", event)
                addProperty("payload", """{"id":5001,"room_number":"$room","guest":{"last_name":"Silva"}}""")
            })
            StandardZalleTraNotification.tryDisplayStandardNotif(home, mapOf("alert" to "Your stay was updated", "action" to """{"screen":"Sync"}"""), Instant.now())
        }

        // Moved to room 206: the stay takes the new room, and the old room's key is deleted.
        frontDesk("UpdateRoom", "\"roomNumber\": \"204\"" to "\"roomNumber\": \"206\"", "206")
        run.waitFor { room() == "206" && run.standIns.nonius.keys().isEmpty() }
        run.waitFor { doorLockManager().getStateValue() is DoorLockStatus.NotSetup }

        // Checked out at the desk: the hub no longer has the stay, and the phone checks out too.
        frontDesk("Checkout", "\"departure_days\": 2" to "\"departure_days\": -1", "206")
        run.waitFor { !checkin.isCheckedIn }
    }
}
