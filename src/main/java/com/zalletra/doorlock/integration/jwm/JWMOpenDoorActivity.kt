/*
 * Runs the door-open dialog on top of a vendor BLE SDK activity. It shows OpenDoorFragment,
 * initializes the SDK, requests Bluetooth and location permissions and reports the screen to
 * analytics. openDoor wraps the SDK's callback-based key open in a Single of success. A
 * DoorLockManager state subscription made at construction finishes the activity on any non-Ready
 * state and is disposed in onDestroy.
 */
package com.zalletra.doorlock.integration.jwm

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.renleren.common.utils.Log
import com.zalletra.doorlock.integration.DoorLockManager
import com.zalletra.doorlock.integration.DoorLockStatus
import com.zalletra.doorlock.integration.OpenDoorAnalytics
import com.zalletra.doorlock.integration.OpenDoorFragment
import com.fennoto.sdk.BleScanResultCallBack
import com.fennoto.sdk.JwmSdkActivity
import com.fennoto.sdk.OpenDoorResultCallBack
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import java.util.Locale

class JWMOpenDoorActivity : JwmSdkActivity(), KoinComponent, OpenDoorCallbackInterface {

    /**
     * Mode value passed as the first argument to openDoorWithQrKeyData.
     */
    private val SCAN_VERSION_UNDER_6_0 = 1
    private val SCAN_VERSION_LARGER_6_0 = 2

    /**
     * Subscribed when the instance is constructed, before onCreate. distinctUntilChanged drops
     * repeats, so a run of identical states acts once, and any state other than Ready finishes the
     * activity.
     */
    val checkStateSubscription: Disposable = (get<DoorLockManager>()).getStateObs().distinctUntilChanged().subscribe {
        if (it !is DoorLockStatus.Ready) {
            super.finish()
        }
    }

    override fun openDoor(keyData: String,
                          shortKeyData: String,
                          bluetoothName: String,
                          checkinDate: String,
                          checkoutDate: String,
                          keyEmail: String?): Single<Boolean> {
        // The Single is completed by the SDK's open-result callback; the scan callback only logs.
        return Single.create { emmiter ->
            openDoorWithQrKeyData(SCAN_VERSION_UNDER_6_0,
                    keyData,
                    shortKeyData,
                    bluetoothName,
                    checkinDate,
                    checkoutDate,
                    8 * 1000,
                    OpenDoorResultCallBack { errorCode, state, bleName ->
                        Log.d(TAG, "OpenDoorResultCallBack return:$errorCode $state")
                        // Any nonzero code yields false rather than an error, so subscribers see
                        // only the boolean and the code reaches only the log.
                        if (errorCode == 0) { //Open door success
                            emmiter.onSuccess(true)
                        } else {  //Open door failed
                            emmiter.onSuccess(false)
                        }
                    },
                    BleScanResultCallBack { errorCode, state, bleName -> Log.d(TAG, "bleScanResultCallBack return:$errorCode $state") })
        }
    }

    override fun cancelScan() {

    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Lock to portrait below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        // Added only on first creation; on recreation the fragment manager restores the existing
        // one.
        if (savedInstanceState == null) {
            val fragment = OpenDoorFragment()
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, null).commit()
        }

        /* sdk init */
        val result = initSdk(this)
        // A nonzero init result is shown as hex but does not stop the activity.
        if (result != 0) {
            Toast.makeText(applicationContext, "Init sdk failed! Result=" + int2HexString(result), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Eight zero-padded uppercase hex digits: 255 gives 000000FF, -1 gives FFFFFFFF.
     */
    private fun int2HexString(nInt: Int): String {
        return String.format(Locale.US, "%08X", nInt)
    }

    override fun onStart() {
        super.onStart()
        /* runtime permission */
        val permissions = arrayOf(permission.INTERNET, permission.BLUETOOTH, permission.BLUETOOTH_ADMIN, permission.ACCESS_FINE_LOCATION)
        // Runs on every start, so the request repeats each time the activity returns to the
        // foreground.
        ActivityCompat.requestPermissions(this, permissions, 20002)
    }

    override fun onResume() {
        super.onResume()
        OpenDoorAnalytics.analytics.screen(this, "OPEN_DOOR_DIALOG")
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so later state changes can no longer call finish on a
        // destroyed activity.
        checkStateSubscription.dispose()
        super.onDestroy()
    }

    companion object {

        private val TAG = JWMOpenDoorActivity::class.java.simpleName
    }
}
