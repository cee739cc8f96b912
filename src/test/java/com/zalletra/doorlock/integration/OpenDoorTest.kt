/*
 * Drives the room-key flow end to end under Robolectric. The same home shortcut first sends a
 * guest who is not checked in to the reservation dialog, then, once checked in, to key setup, and
 * from there to the open-door dialog. The steps must run in this order, because each screen is
 * reached only through the previous one's button. The lock's reply is injected through
 * ReaderConnectionCallback only after the dialog shows its scanning text.
 */
package com.zalletra.doorlock.integration

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback
import com.zalletra.app.AppRun
import com.zalletra.app.savePicture
import com.zalletra.app.t
import com.zalletra.checkin.submitReservation
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The sample hotel's door lock (ASSA ABLOY, the default provider) against the Nonius door-lock backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpenDoorTest {

    @Test
    fun checkedInGuestSetsUpTheRoomKeyAndOpensTheDoor() {
        // Bluetooth is switched on and its permissions are granted before AppRun launches, so both
        // are in place from the app's first start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)

        // Not checked in: the room key shortcut asks for the reservation first.
        run.waitFor { clickable(home, t("get_room_key")) != null }
        clickable(home, t("get_room_key"))!!.performClick()
        val checkin = run.until(CheckinNoniusDialogActivity::class.java)
        submitReservation(run, checkin, "Silva", "R1001")
        // The positive button turning to the enable text shows that the reservation was accepted;
        // cancel then leaves the dialog before any key is set up.
        run.waitFor { checkin.findViewById<TextView>(R.id.positive_btn).text == t("enable") }
        checkin.findViewById<View>(R.id.cancel_btn).performClick()

        // Checked in: the same shortcut sets up the key.
        run.waitFor { it is HomeActivity && doorLockManager().getStateValue() is DoorLockStatus.NotSetup }
        clickable(home, t("get_room_key"))!!.performClick()
        val setup = run.until(SetupDoorLockActivity::class.java)
        run.waitFor { button(setup).text == t("enable") }
        button(setup).performClick()
        // The setup screen reuses its positive button: it turns from enable to open door once
        // setup finishes, and exactly one key must then exist in run.standIns.nonius.
        run.waitFor { button(setup).text == t("open_door") && button(setup).isShown }
        assertEquals(1, run.standIns.nonius.keys().size)
        button(setup).performClick()

        // The lock answers the phone's scan with an opening granted.
        val open = run.until(OpenDoorDialogActivity::class.java)
        // The translated string holds a literal backslash-n, which is turned into a real newline
        // to match the rendered text.
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_scanning").replace("\\n", "\n") }
        // Acts as the lock's answer: the static callback is told that the reader closed with a
        // SUCCESS proximity opening.
        ReaderConnectionCallback.readerConnectionClosed(Reader("Room 101"), OpeningResult(OpeningType.PROXIMITY, OpeningStatus.SUCCESS, byteArrayOf(0)))
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_unlocked") }
        savePicture(open, "screens")
        assertEquals(t("open_door"), open.textOf(R.id.title_tv))
        assertEquals(t("ok"), button(open).text.toString())
        button(open).performClick()
        run.waitFor { it is HomeActivity }
    }

    /**
     * Setup and open-door screens both use positive_btn as their main action, so one helper serves
     * both.
     */
    private fun button(activity: Activity) = activity.findViewById<TextView>(R.id.positive_btn)
}
