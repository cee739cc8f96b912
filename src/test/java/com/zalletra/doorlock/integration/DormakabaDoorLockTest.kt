package com.zalletra.doorlock.integration

import android.widget.TextView
import com.legic.mobile.sdk.api.LegicMobileSdkManagerFactory
import com.legic.mobile.sdk.api.types.LcMessageMode
import com.legic.mobile.sdk.api.types.LegicNeonFileMetaValue
import com.legic.mobile.sdk.api.types.LegicNeonFileState
import com.legic.mobile.sdk.api.types.RfInterface
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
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

/**
 * The sample hotel with dormakaba locks (doorlock_provider=dormakaba, LEGIC's SDK): the backend's
 * setup registers the phone with LEGIC, the room's key file is found and activated, and the door
 * opens when the lock answers with access granted.
 */
@RunWith(RobolectricTestRunner::class)
class DormakabaDoorLockTest {

    @Test
    fun dormakabaKeyIsSetUpAndTheLockGrantsAccess() {
        hotelWithSettings("dormakaba", "doorlock_provider=dormakaba", "dk_server_url=https://api.legic-connect.example")
        allowBluetooth()
        // dormakaba's system has the room's key file on the phone through LEGIC's backend.
        val legic = LegicMobileSdkManagerFactory.getInstance(RuntimeEnvironment.getApplication())
        val keyFile = legic.deployFile(byteArrayOf(0x20, 0x04), LegicNeonFileState.DEPLOYED, mapOf("room" to LegicNeonFileMetaValue("204")))

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.waitFor { clickable(home, t("get_room_key")) != null }
        clickable(home, t("get_room_key"))!!.performClick()
        checkInAndContinue(run)

        // When the setup screen opens before the manager has taken in the check-in, the guest retries.
        val setup = run.until(SetupDoorLockActivity::class.java)
        run.waitFor { setup.textOf(R.id.positive_btn) == t("open_door") || doorLockManager().getStateValue() is DoorLockStatus.NotSetup && setup.textOf(R.id.positive_btn) == t("retry") }
        if (setup.textOf(R.id.positive_btn) == t("retry")) setup.findViewById<TextView>(R.id.positive_btn).performClick()
        run.waitFor(40) { setup.textOf(R.id.positive_btn) == t("open_door") }
        assertEquals(1, run.standIns.nonius.keys().size)
        assertTrue(legic.isRegisteredToBackend)
        setup.findViewById<TextView>(R.id.positive_btn).performClick()

        val open = run.until(OpenDoorDialogActivity::class.java)
        run.waitFor { legic.isFileActivated(keyFile) }
        assertEquals(keyFile, legic.defaultFile)
        legic.readerLcMessage(byteArrayOf(0x01), LcMessageMode.ENCRYPTED_MACED_FILE_KEYS, RfInterface.BLE)
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_unlocked") }
    }
}
