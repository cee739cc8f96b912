/*
 * Sets up a test build of the app: it marks the device as a test device, installs a stub
 * `DeviceObservables`, fixes the build settings, logs server reachability once, then installs the
 * theme observables and a translation function. Only the network members of the stub do real work;
 * the foreground and location members fail. The reachability subscription reads
 * `AppObservables.system`, so the stub has to be assigned before that subscription is made.
 */
package com.zalletra.common

import android.location.Location
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.BuildSettings
import com.zalletra.app.DeviceObservables
import com.zalletra.app.NetworkObservable
import com.zalletra.app.Server
import com.zalletra.app.t
import com.zalletra.initEmoji
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException

class TestApp : CFApp() {

    /**
     * Every device running this app is treated as a test device.
     */
    override fun checkIfTestDevice(): Boolean = true

    override fun init(currentVersion: Int, previousVersion: Int) {
        Log.setConsoleLogging(true)
        initEmoji()

        // Network and server members delegate to `NetworkObservable`. The other streams emit
        // `NotImplementedError` when subscribed to.
        AppObservables.system = object : DeviceObservables {
            override val appInForeground: Observable<Boolean> get() =
                    io.reactivex.Observable.error<Boolean>(NotImplementedError())

            override val internetConnected: io.reactivex.Observable<Boolean>
                get() = NetworkObservable.internetConnectionObservable

            override val serverReachable: Observable<Boolean>
                get() = NetworkObservable.serverReachable

            override fun getServerReachableOrException(): Completable =
                    NetworkObservable.serverReachableOrException

            override val location: Single<Location> get() =
                    Single.error<Location>(NotImplementedError())

            override val locations: Observable<Location> get() =
                    Observable.error<Location>(NotImplementedError())

            // Reading this property throws; it does not return null.
            override val lastLocation: Location? get() = throw NotImplementedError()
        }

        AppObservables.build = BuildSettings(true, true, Server.Prod, true)

        // The returned `Disposable` is dropped, so this subscription runs until the stream itself
        // terminates.
        var observable = AppObservables.system.serverReachable
        val tag = TAG
        val msg = "serverReachable"
        if (canLog) {
            // The subscribe log is added only when `canLog` is set. It also flags a subscription
            // made on the main thread.
            observable = observable.doOnSubscribe {
                Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        observable.subscribe(
                { Log.d(tag, "$msg: $it") },
                {
                    // A `CompositeException` is unwrapped so that each inner cause is logged with
                    // its own stack trace.
                    if (it is CompositeException) {
                        Log.w(tag, "$msg: error: ${it.message}")
                        for (e in it.exceptions) {
                            Log.w(tag, "  \\--> $msg: error ${e.message}", e)
                        }
                    } else {
                        Log.w(tag, "$msg: error: $it", it)
                    }
                },
                { Log.d(tag, "$msg: completed") })

        AppObservables.setupThemeObservables(this)

        val localization = TestLocalization()
        // Building `TestLocalization` here starts its download straight away. Every call to `t`
        // then looks strings up in that instance's map.
        t = { localization.translate(it) }
    }

    companion object {
        private val TAG = TestApp::class.java.simpleName
    }
}
