/*
 * Tracks app visibility by counting activity starts and stops, treating the app as visible while
 * starts exceed stops. Crossing into visibility pushes true to subject, and leaving it pushes
 * false and also stops location updates.
 */
package com.zalletra.app

import android.app.Activity
import com.renleren.common.utils.Log
import com.zalletra.common.LocationManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.koin.standalone.KoinComponent

class LifecycleHandler : SimpleActivityLifecycleHandler(), KoinComponent {



    companion object {
        private val TAG = LifecycleHandler::class.java.simpleName
    }

    private var started = 0
    private var stopped = 0

    val subject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Emits only after one second with no new value, so a quick background-foreground flip yields
     * just the last state.
     */
    val isInForegroundObservable: Observable<Boolean> = subject.debounce(1, TimeUnit.SECONDS)

    val isVisible: Boolean
        get() = this.started > this.stopped

    override fun onActivityStarted(activity: Activity) {
        // Checked before counting, so only the first start after being hidden emits, e.g. 2 starts
        // and 2 stops.
        if (!isVisible) {
            Log.d(TAG, "App entered foreground")
            subject.onNext(true)
        }
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        stopped++
        if (!isVisible) {
            Log.d(TAG, "App entered background")
            Log.d(TAG, "Stop GPS")
            LocationManager.manager.stop()
            subject.onNext(false)
        }
    }
}
