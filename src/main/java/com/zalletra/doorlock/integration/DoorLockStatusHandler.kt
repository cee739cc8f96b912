/*
 * Handles a door lock status after a stay update: a Ready status resets the manager and then
 * reapplies the current check-in state and config, and any other status completes at once with no
 * action.
 */
package com.zalletra.doorlock.integration

import com.renleren.common.utils.Log
import com.zalletra.checkinnonius.StayUpdateEvent

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class DoorLockStatusHandler<T, R>(private val manager: DoorLockManager, private val event: StayUpdateEvent?) : Function<DoorLockStatus, CompletableSource> {
    override fun apply(status: DoorLockStatus): CompletableSource {
        return if (status is DoorLockStatus.Ready) {
            Log.v(DoorLockManager.TAG, "Stay update event: Doorlock state is Ready. Reset current setup.")
            // andThen subscribes the check-in step only after the reset completes, so the state is
            // applied to a freshly reset manager, and a reset error skips that step.
            manager.resetCompletable().andThen(DoorLockCheckinSubscribe(manager))
        } else {
            Log.v(DoorLockManager.TAG,"Stay update event: Doorlock state is not set as Ready... ignoring. Current state -> $event")
            Completable.complete()
        }
    }
}
