package com.zalletra.doorlock.integration

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.common.CheckinHelper
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.home.HomeActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** DoorLockManager's states along a stay, and the errors the guest is shown (Bluetooth off, no key, a lock that times out). */
@RunWith(RobolectricTestRunner::class)
class DoorLockStatesTest {

    @Test
    fun statesFollowTheStayAndErrorsReachTheGuest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        val manager = StandAloneContext.getKoin().koinContext.get<DoorLockManager>()
        waitFor(run) { manager.getStateValue() == DoorLockStatus.NoCheckin }
        assertNull(manager.openDoorIntent(home))

        // Checked in, no key yet: not set up, still no door to open; setting up makes it ready.
        checkIn(run, home)
        waitFor(run) { manager.getStateValue() is DoorLockStatus.NotSetup }
        assertNull(manager.openDoorIntent(home))
        GlobalScope.launch { manager.setup() }
        waitFor(run) { manager.getStateValue() is DoorLockStatus.Ready }

        // Bluetooth off: the guest is asked to turn it on; once on, the phone scans for the lock.
        run.start(manager.openDoorIntent(home)!!)
        val open = run.until(OpenDoorDialogActivity::class.java)
        waitFor(run) { text(open, R.id.status_tv) == t("bluetooth_unavailable") && text(open, R.id.positive_btn) == t("retry") }
        assertTrue(run.outside.any { it.action == BluetoothAdapter.ACTION_REQUEST_ENABLE })
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        open.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        waitFor(run) { text(open, R.id.status_tv) == t("doorlock_scanning").replace("\\n", "\n") }

        // The lock's connection times out without opening: a failure with a retry.
        ReaderConnectionCallback.readerConnectionClosed(Reader("Room 204"), OpeningResult(OpeningType.PROXIMITY, OpeningStatus.TIMED_OUT, byteArrayOf(1)))
        waitFor(run) { text(open, R.id.status_tv).startsWith(t("doorlock_failed")) && text(open, R.id.positive_btn) == t("retry") }

        // Checked out: the key is signed out and deleted, the open-door dialog closes.
        checkin().checkOut().blockingAwait()
        waitFor(run) { manager.getStateValue() == DoorLockStatus.NoCheckin && open.isFinishing }
        waitFor(run) { run.standIns.nonius.keys().isEmpty() }

        // The setup screen for a guest no longer checked in: the intro, then enabling fails.
        run.start(SetupDoorLockActivity.intent(home))
        val setup = run.until(SetupDoorLockActivity::class.java)
        waitFor(run) { text(setup, R.id.status_tv) == SetupUiState.NoCheckInIntro.status }
        setup.findViewById<View>(R.id.positive_btn).performClick()
        waitFor(run) { text(setup, R.id.positive_btn) == t("retry") }
        assertEquals(SetupUiState.Error("").status.toString(), text(setup, R.id.status_tv))
    }

    private fun checkin() = StandAloneContext.getKoin().koinContext.get<CheckinNoniusRepositoryInterface>()

    /** The sample guest checks in through the reservation dialog. */
    private fun checkIn(run: AppRun, home: Activity) {
        run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
        val dialog = run.until(CheckinNoniusDialogActivity::class.java)
        waitFor(run) { fields(dialog).size == 2 }
        fields(dialog).zip(listOf("Silva", "R1001")).forEach { (field, value) -> field.setText(value) }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        waitFor(run) { checkin().isCheckedIn }
        dialog.finish()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun fields(dialog: Activity) = dialog.window.decorView.allViews().filter { it is EditText && it.isShown }.map { it as EditText }

    /** Runs the app, with frames drawn, until [done]. */
    private fun waitFor(run: AppRun, seconds: Int = 20, done: (Activity?) -> Boolean) {
        run.until(seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done(it)
        }
    }
}
