package com.zalletra.doorlock.integration

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.common.CheckinHelper
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The sample hotel with Salto locks (doorlock_provider=salto): the backend's key becomes the JustIN
 * mobile key; with no lock in Bluetooth range the opening times out and the guest can retry.
 */
@RunWith(RobolectricTestRunner::class)
class SaltoDoorLockTest {

    @Test
    fun saltoKeyIsSetUpAndAnOpeningWithNoLockInRangeTimesOut() {
        val data = File("target/doorlock-salto")
        File("stubs/backoffice/data").copyRecursively(data, overwrite = true)
        val settings = File(data, "entities/7/config/app.json")
        settings.writeText(settings.readText().replace("doorlock_url=", "doorlock_provider=salto\\ndoorlock_url="))
        System.setProperty("backoffice.data", data.path)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)

        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
        val dialog = run.until(CheckinNoniusDialogActivity::class.java)
        waitFor(run) { fields(dialog).size == 2 }
        fields(dialog).zip(listOf("Silva", "R1001")).forEach { (field, value) -> field.setText(value) }
        dialog.findViewById<View>(R.id.positive_btn).performClick()
        waitFor(run) { fields(dialog).isEmpty() && dialog.findViewById<View>(R.id.positive_btn).isShown }
        dialog.finish()

        waitFor(run) { it is HomeActivity && manager().getStateValue() is DoorLockStatus.NotSetup }
        clickable(home, t("get_room_key"))!!.performClick()
        val setup = run.until(SetupDoorLockActivity::class.java)
        waitFor(run) { text(setup, R.id.positive_btn) == t("enable") }
        setup.findViewById<View>(R.id.positive_btn).performClick()
        waitFor(run) { text(setup, R.id.positive_btn) == t("open_door") }
        val key = run.standIns.nonius.keys().single()
        assertEquals(key.get("credential_id").asString, com.zalletra.doorlock.salto.SaltoSDKWrapper(app).mobileKey!!.data)
        setup.findViewById<View>(R.id.positive_btn).performClick()

        val open = run.until(OpenDoorDialogActivity::class.java)
        waitFor(run) { text(open, R.id.status_tv) == t("doorlock_scanning").replace("\\n", "\n") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor(run) { text(open, R.id.status_tv).startsWith(t("doorlock_failed")) && text(open, R.id.positive_btn) == t("retry") }
    }

    private fun manager() = org.koin.standalone.StandAloneContext.getKoin().koinContext.get<DoorLockManager>()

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
