package com.zalletra.checkinnonius

import com.renleren.common.CFApp
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Whether the app is in the foreground, now and on each change. The app's source is looked up on
 * the first subscription, so the repository can be built before the Application is set up.
 */
internal class CheckinNoniusRepositoryAppIsInForeground : Observable<Boolean>() {
    private val source: Observable<Boolean> by lazy { CFApp.get().createAppIsInForeground() }

    override fun subscribeActual(observer: Observer<in Boolean>) {
        source.subscribe(observer)
    }
}
