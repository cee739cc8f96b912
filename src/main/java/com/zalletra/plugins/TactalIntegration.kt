/*
 * Declares a shortcut and refresh contract with no-op defaults: the shortcut stream emits nothing,
 * and refresh ignores the loaded status.
 */
package com.zalletra.plugins

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntityConfig
import com.zalletra.common.ShortcutItem
import io.reactivex.Observable

interface TactalIntegration {
    fun getShortcutObservable(): Observable<Optional<ShortcutItem>> {
        return Observable.empty()
    }

    fun refresh(loaded: EntityConfig.Status.Loaded) {

    }
}
