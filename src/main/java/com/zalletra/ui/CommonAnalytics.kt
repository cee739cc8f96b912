/*
 * Exposes an Analytics instance that Koin injects lazily through a singleton, and forwards an
 * activity's screen reports to it.
 */
package com.zalletra.ui

import android.app.Activity
import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/** Gives access to the injected [Analytics]. */
object CommonAnalytics: KoinComponent {

  val analytics: Analytics by inject()

  internal fun screen(activity: Activity, name: String) = analytics.screen(activity, name)

}
