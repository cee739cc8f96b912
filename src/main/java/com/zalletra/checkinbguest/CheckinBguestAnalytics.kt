/*
 * Reports screen views through an Analytics instance that Koin injects lazily on first use; screen
 * is visible only inside the module.
 */
package com.zalletra.checkinbguest

import android.app.Activity

import com.zalletra.common.Analytics

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object CheckinBguestAnalytics : KoinComponent {

  val analytics: Analytics by inject()

  internal fun screen(activity: Activity, name: String) {
    analytics.screen(activity, name)
  }

}
