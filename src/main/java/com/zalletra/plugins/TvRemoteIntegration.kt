/*
 * Declares a TV remote contract with no defaults: a single status string, a stream of optional
 * shortcuts, and a config refresh that returns a Completable.
 */
package com.zalletra.plugins

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.common.ShortcutItem
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface TvRemoteIntegration {
    val tvStatusFromFlutter: Single<String>
    val shortcutObservable: Observable<Optional<ShortcutItem>>
    fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable
}
