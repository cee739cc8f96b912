package com.zalletra.doorlock.integration

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.checkin.submitReservation
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.common.CheckinHelper
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The phone as a guest's: Bluetooth and location on, with the permissions the locks' SDKs ask for. */
fun allowBluetooth() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
}

/** From home: checks the sample guest in (Silva, R1001) on the door lock's check-in dialog. */
fun checkInForTheDoor(run: AppRun, home: Activity) {
    run.start(CheckinHelper.getCheckinDialogIntent(home, CheckinDialogConfig("OpenDoor", null, title = t("open_door"))))
    val dialog = run.until(CheckinNoniusDialogActivity::class.java)
    submitReservation(run, dialog, "Silva", "R1001")
    dialog.finish()
}

/** From home: checks the guest in, then the room-key shortcut sets up the key. Returns the setup screen, offering to open the door. */
fun setUpRoomKey(run: AppRun, home: HomeActivity): SetupDoorLockActivity {
    checkInForTheDoor(run, home)
    run.waitFor { it is HomeActivity && doorLockManager().getStateValue() is DoorLockStatus.NotSetup }
    clickable(home, t("get_room_key"))!!.performClick()
    val setup = run.until(SetupDoorLockActivity::class.java)
    run.waitFor { setup.textOf(R.id.positive_btn) == t("enable") }
    setup.findViewById<View>(R.id.positive_btn).performClick()
    run.waitFor { setup.textOf(R.id.positive_btn) == t("open_door") }
    return setup
}

fun doorLockManager() = org.koin.standalone.StandAloneContext.getKoin().koinContext.get<DoorLockManager>()

fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

/** Runs the app, with frames drawn, until [done]. */
fun AppRun.waitFor(seconds: Int = 20, done: (Activity?) -> Boolean) {
    until(seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done(it)
    }
}
