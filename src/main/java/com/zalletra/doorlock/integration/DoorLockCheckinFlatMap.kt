/*
 * Unpacks a pair of check-in state and door lock config and hands both to the manager inside an Rx
 * flatMap step.
 */
package com.zalletra.doorlock.integration

import com.zalletra.checkinnonius.CheckinNoniusState

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

import kotlin.Pair

class DoorLockCheckinFlatMap(private val manager: DoorLockManager) : Function<Pair<CheckinNoniusState, DoorLockConfig>, CompletableSource> {
    override fun apply(pair: Pair<CheckinNoniusState, DoorLockConfig>): CompletableSource {
        val checkinState = pair.first
        val config = pair.second
        manager.onConfigAndCheckin(config, checkinState)
        // The manager call has already run by this point, so this only signals completion.
        return Completable.complete()
    }
}
