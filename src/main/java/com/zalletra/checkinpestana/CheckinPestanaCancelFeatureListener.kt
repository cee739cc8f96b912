/*
 * Click handler that logs a feature-cancel analytics event, then finishes the activity that hosts
 * the inline fragment.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusAnalytics

class CheckinPestanaCancelFeatureListener(
        private val inlineFragment: CheckinPestanaDialogFragment,
        private val fragment: CheckinPestanaDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The event's value is fragment's configured feature, and configs must be non-null or the
        // !! throws before anything is logged.
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION",
                "CANCEL_FEATURE", fragment.configs!!.feature)
        inlineFragment.activity?.finish()
    }
}
