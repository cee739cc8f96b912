/*
 * Holds a process-wide enabled flag in a BehaviorSubject that starts false, and derives a shortcut
 * stream from it. setShortcutEnabled pushes new values, and each subscriber gets the latest value
 * at once.
 */
package com.zalletra.radio

import android.content.Intent
import com.renleren.common.CFApp
import com.renleren.common.extensions.Optional
import com.zalletra.app.t
import com.zalletra.common.ShortcutItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object RadioIntegration {

    private val isShortcutEnabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * If the same value is set again, distinctUntilChanged drops it downstream, so the shortcut
     * stream does not emit twice.
     */
    fun setShortcutEnabled(enable: Boolean) = isShortcutEnabledSubject.onNext(enable)

    // Emits the radio shortcut while enabled, an empty Optional otherwise
    val shortcutObservable = isShortcutEnabledSubject.distinctUntilChanged().map { b ->
        Optional(if (b) ShortcutItem(name = t("Radio_title"), iconRes = R.drawable.ic_radio, intent = Intent(CFApp.storedContext, RadioActivity::class.java)) else null)
    }!!
}
