/*
 * Click handler that logs a form-cancel analytics event with no value, then closes the hosting
 * activity.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusAnalytics

class CheckinPestanaCancelListener6(private val fragment: CheckinPestanaDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
        // If the fragment has no activity, the event is still logged but nothing finishes.
        fragment.activity?.finish()
    }
}
