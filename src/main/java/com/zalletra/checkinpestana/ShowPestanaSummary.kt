/*
 * Click listener that goes from a guest step back to the pre-check-in summary without reading any
 * form input, reusing the state's reservation edit data as it stands.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckInGuest
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckinSummary

internal class ShowPestanaSummary(private val fragment: CheckinPestanaDialogFragment, private val state: CheckinNoniusViewState): (View) -> Unit {
    override fun invoke(v: View) {
        fragment.viewModel.uiState.onNext(PestanaPreCheckinSummary((state as PestanaPreCheckInGuest).reservationEditData))
    }
}
