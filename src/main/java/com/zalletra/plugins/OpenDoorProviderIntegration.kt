/*
 * Declares a door-provider contract in which every member has a default body, so an implementer
 * overrides only what it needs; the defaults do nothing, return null, emit nothing or complete at
 * once.
 */
package com.zalletra.plugins

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.common.ShortcutItem
import io.reactivex.Completable
import io.reactivex.Observable

interface OpenDoorProviderIntegration {

    fun reset() {}
    fun reload() {}
    fun test(): TestDoorLockSetupInterface? { return null }
    fun getShortcutObservable(): Observable<Optional<ShortcutItem>> = Observable.empty()
    fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable = Completable.complete()

}
