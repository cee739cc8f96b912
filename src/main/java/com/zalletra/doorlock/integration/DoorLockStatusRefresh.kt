/*
 * A consumer that ignores the status value it receives and triggers an app shortcut refresh on
 * each emission.
 */
package com.zalletra.doorlock.integration

import com.zalletra.app.AppObservables

import io.reactivex.functions.Consumer

class DoorLockStatusRefresh<T> : Consumer<DoorLockStatus> {
    override fun accept(status: DoorLockStatus) {
        AppObservables.triggerShortcutRefresh()
    }
}
