/*
 * Shows the open-door flow as a dialog-style activity that hosts OpenDoorFragment, and closes
 * itself as soon as the door lock manager leaves the Ready state. The state subscription starts
 * when the instance is constructed and is disposed in onDestroy. onCreate sets its window options
 * before calling super.onCreate, and adds the fragment only on a fresh start.
 */
package com.zalletra.doorlock.integration

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.doorlock.integration.jwm.OpenDoorCallbackInterface
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

class OpenDoorDialogActivity : AppCompatActivity(), KoinComponent, OpenDoorCallbackInterface {

    /**
     * Subscribed at construction, before onCreate. distinctUntilChanged skips repeated equal
     * states, and any state other than Ready finishes the activity.
     */
    val checkStateSubscription: Disposable =
        get<DoorLockManager>().getStateObs().distinctUntilChanged().subscribe {
            if (it !is DoorLockStatus.Ready) super.finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside the dialog window does not close it, so the flow ends through the state
        // subscription or the fragment.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .apply {
                    add(android.R.id.content, OpenDoorFragment())
                    commit()
                }
    }

    override fun openDoor(keyData: String, shortKeyData: String, bluetoothName: String, checkinDate: String, checkoutDate: String, keyEmail: String?): Single<Boolean> {
        return Single.just(false)
    }

    override fun cancelScan() = Unit

    override fun onResume() {
        super.onResume()
        OpenDoorAnalytics.analytics.screen(this, "OPEN_DOOR_DIALOG")
    }

    override fun onDestroy() {
        checkStateSubscription.dispose()
        super.onDestroy()
    }
}
