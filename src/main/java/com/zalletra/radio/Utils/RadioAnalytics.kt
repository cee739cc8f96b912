/*
 * Singleton that forwards screen-view events to the Analytics instance Koin injects on first use.
 */
package com.zalletra.radio.Utils

import android.app.Activity
import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object RadioAnalytics : KoinComponent {

    val analytics by inject<Analytics>()

    internal fun screen(activity: Activity, name: String) = analytics.screen(activity,name)
}
