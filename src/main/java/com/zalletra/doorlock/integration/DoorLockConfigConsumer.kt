/*
 * Binds one fixed door lock config, so each check-in state this consumer receives is applied to
 * the manager together with that config.
 */
package com.zalletra.doorlock.integration

import com.zalletra.checkinnonius.CheckinNoniusState

import io.reactivex.functions.Consumer

class DoorLockConfigConsumer(private val manager: DoorLockManager, private val config: DoorLockConfig) : Consumer<CheckinNoniusState> {
    override fun accept(state: CheckinNoniusState) {
        manager.onConfigAndCheckin(config, state)
    }
}
