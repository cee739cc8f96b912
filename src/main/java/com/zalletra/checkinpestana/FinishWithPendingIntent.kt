/*
 * Click listener for a Success state that launches the state's pending intent, if there is one,
 * and then finishes the host activity.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinNoniusViewState.Success

internal class FinishWithPendingIntent(private val fragment: CheckinPestanaDialogFragment, private val state: CheckinNoniusViewState): (View) -> Unit {

    override fun invoke(v: View) {
        // Nothing runs when the fragment has no activity.
        fragment.activity?.apply {
            with(state as Success) {
                if (pendingIntent != null) {
                    // The feature is logged only on the path that continues; configs must be set
                    // here, or the call throws.
                    CheckinNoniusAnalytics.analytics.event(
                        "USER_VALIDATION",
                        "CONTINUE_TO_FEATURE",
                        fragment.configs!!.feature
                    )
                    startActivity(pendingIntent)
                }
            }
            finish()
        }
    }
}
