/*
 * Declares a VOIP contract with two optional-shortcut streams, one for call reception and one
 * general, plus activity setup and a config refresh that returns a Completable.
 */
package com.zalletra.plugins

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.common.ShortcutItem
import io.reactivex.Completable
import io.reactivex.Observable

interface VOIPIntegration {
    val shortcutObservableCallReception: Observable<Optional<ShortcutItem>>
    val shortcutObservable: Observable<Optional<ShortcutItem>>

    fun initVoipModuleActivity()

    fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable
}
