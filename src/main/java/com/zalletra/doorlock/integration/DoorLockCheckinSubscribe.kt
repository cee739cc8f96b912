/*
 * A completable that, on each subscription, applies the latest check-in state and config to the
 * manager once.
 */
package com.zalletra.doorlock.integration

import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.rxkotlin.Observables

class DoorLockCheckinSubscribe(private val manager: DoorLockManager) : CompletableSource {
    override fun subscribe(it: CompletableObserver) {
        // combineLatest emits only after both sources have emitted, and firstOrError takes just
        // that first pair.
        Observables.combineLatest(manager.checkinNoniusRepo.state, manager.configSubject)
                .firstOrError()
                .flatMapCompletable(DoorLockCheckinFlatMap(manager))
                .subscribe(it)
    }
}
