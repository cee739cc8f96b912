package com.zalletra.doorlock.integration

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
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
        run.waitFor { manager.getStateValue() == DoorLockStatus.NoCheckin }
        assertNull(manager.openDoorIntent(home))

        // Checked in, no key yet: not set up, still no door to open; setting up makes it ready.
        checkInForTheDoor(run, home)
        run.waitFor { manager.getStateValue() is DoorLockStatus.NotSetup }
        assertNull(manager.openDoorIntent(home))
        GlobalScope.launch { manager.setup() }
        run.waitFor { manager.getStateValue() is DoorLockStatus.Ready }

        // Bluetooth off: the guest is asked to turn it on; once on, the phone scans for the lock.
        run.start(manager.openDoorIntent(home)!!)
        val open = run.until(OpenDoorDialogActivity::class.java)
        run.waitFor { open.textOf(R.id.status_tv) == t("bluetooth_unavailable") && open.textOf(R.id.positive_btn) == t("retry") }
        assertTrue(run.outside.any { it.action == BluetoothAdapter.ACTION_REQUEST_ENABLE })
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        open.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_scanning").replace("\\n", "\n") }

        // The lock's connection times out without opening: a failure with a retry.
        ReaderConnectionCallback.readerConnectionClosed(Reader("Room 204"), OpeningResult(OpeningType.PROXIMITY, OpeningStatus.TIMED_OUT, byteArrayOf(1)))
        run.waitFor { open.textOf(R.id.status_tv).startsWith(t("doorlock_failed")) && open.textOf(R.id.positive_btn) == t("retry") }

        // Checked out: the key is signed out and deleted, the open-door dialog closes.
        checkin().checkOut().blockingAwait()
        run.waitFor { manager.getStateValue() == DoorLockStatus.NoCheckin && open.isFinishing }
        run.waitFor { run.standIns.nonius.keys().isEmpty() }

        // The setup screen for a guest no longer checked in: the intro, then enabling fails.
        run.start(SetupDoorLockActivity.intent(home))
        val setup = run.until(SetupDoorLockActivity::class.java)
        run.waitFor { setup.textOf(R.id.status_tv) == SetupUiState.NoCheckInIntro.status }
        setup.findViewById<View>(R.id.positive_btn).performClick()
        run.waitFor { setup.textOf(R.id.positive_btn) == t("retry") }
        assertEquals(SetupUiState.Error("").status.toString(), setup.textOf(R.id.status_tv))
    }

    private fun checkin() = StandAloneContext.getKoin().koinContext.get<CheckinNoniusRepositoryInterface>()
}
