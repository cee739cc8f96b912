/*
 * Retry button listener for an Error state that logs a retry event and, in a coroutine, asks the
 * view model to dismiss the error with the state's check-in data.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import com.zalletra.checkinnonius.CheckinNoniusViewState
import kotlinx.coroutines.launch

internal class RetryDismissError(private val fragment: CheckinPestanaDialogFragment, private val state: CheckinNoniusViewState): (View) -> Unit {

    override fun invoke(v: View) {
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "RETRY", null)
        fragment.launch { fragment.viewModel.dismissError((state as CheckinNoniusViewState.Error).checkinData)  }
    }
}
