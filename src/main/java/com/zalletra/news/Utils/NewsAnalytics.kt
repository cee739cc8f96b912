/*
 * Gives news screens a single entry point for reporting a screen view to an Analytics service that
 * Koin injects lazily on first use.
 */
package com.zalletra.news.Utils

import android.app.Activity
import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object NewsAnalytics : KoinComponent {
    val analytics by inject<Analytics>()

    internal fun screen(activity: Activity, name: String) = analytics.screen(activity, name)
}
