package com.zalletra.doorlock.integration

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.widget.TextView
import com.legic.mobile.sdk.api.LegicMobileSdkManagerFactory
import com.legic.mobile.sdk.api.types.LcMessageMode
import com.legic.mobile.sdk.api.types.LegicNeonFileMetaValue
import com.legic.mobile.sdk.api.types.LegicNeonFileState
import com.legic.mobile.sdk.api.types.RfInterface
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.checkin.checkInAndContinue
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The sample hotel with dormakaba locks (doorlock_provider=dormakaba, LEGIC's SDK): the backend's
 * setup registers the phone with LEGIC, the room's key file is found and activated, and the door
 * opens when the lock answers with access granted.
 */
@RunWith(RobolectricTestRunner::class)
class DormakabaDoorLockTest {

    @Test
    fun dormakabaKeyIsSetUpAndTheLockGrantsAccess() {
        val data = File("target/doorlock-dormakaba")
        File("stubs/backoffice/data").copyRecursively(data, overwrite = true)
        val settings = File(data, "entities/7/config/app.json")
        settings.writeText(settings.readText().replace("doorlock_url=",
                "doorlock_provider=dormakaba\\ndk_server_url=https://api.legic-connect.example\\ndoorlock_url="))
        System.setProperty("backoffice.data", data.path)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // dormakaba's system has the room's key file on the phone through LEGIC's backend.
        val legic = LegicMobileSdkManagerFactory.getInstance(app)
        val keyFile = legic.deployFile(byteArrayOf(0x20, 0x04), LegicNeonFileState.DEPLOYED, mapOf("room" to LegicNeonFileMetaValue("204")))

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        waitFor(run) { clickable(home, t("get_room_key")) != null }
        clickable(home, t("get_room_key"))!!.performClick()
        checkInAndContinue(run)

        // The setup screen opens before the manager has taken in the check-in: the guest retries.
        val setup = run.until(SetupDoorLockActivity::class.java)
        waitFor(run) { manager().getStateValue() is DoorLockStatus.NotSetup && text(setup, R.id.positive_btn) == t("retry") }
        setup.findViewById<TextView>(R.id.positive_btn).performClick()
        waitFor(run, 40) { text(setup, R.id.positive_btn) == t("open_door") }
        assertEquals(1, run.standIns.nonius.keys().size)
        assertTrue(legic.isRegisteredToBackend)
        setup.findViewById<TextView>(R.id.positive_btn).performClick()

        val open = run.until(OpenDoorDialogActivity::class.java)
        waitFor(run) { legic.isFileActivated(keyFile) }
        assertEquals(keyFile, legic.defaultFile)
        legic.readerLcMessage(byteArrayOf(0x01), LcMessageMode.ENCRYPTED_MACED_FILE_KEYS, RfInterface.BLE)
        waitFor(run) { text(open, R.id.status_tv) == t("doorlock_unlocked") }
    }

    private fun manager() = org.koin.standalone.StandAloneContext.getKoin().koinContext.get<DoorLockManager>()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the app, with frames drawn, until [done]. */
    private fun waitFor(run: AppRun, seconds: Int = 20, done: (Activity?) -> Boolean) {
        run.until(seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done(it)
        }
    }
}
