/*
 * Models door-lock state as a closed set: three stateless singletons, and two cases carrying the
 * lock, with NotSetup also carrying its guest configuration.
 */
package com.zalletra.doorlock.integration

import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface

sealed class DoorLockStatus {
    /**
     * Singletons print their bare class name, because an object gets no generated data-class
     * toString.
     */
    object Disabled : DoorLockStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object NoCheckin : DoorLockStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    object CheckingStatus : DoorLockStatus() {
        override fun toString() = this.javaClass.simpleName
    }

    data class NotSetup(
            val doorLock: DoorLockInterface,
            val guestConfig: DoorLockGuestConfig
    ) : DoorLockStatus()
    data class Ready(val doorLock: DoorLockInterface) : DoorLockStatus()
}
