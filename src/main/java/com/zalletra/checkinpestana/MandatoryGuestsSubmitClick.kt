/*
 * Handles the summary's check-in button. When mandatoryAdditionalGuests is on and totalGuests is
 * known, it shows a toast and stops until enough accompanying guests exist. Then it disables the
 * button, logs a submit event and starts checkinPestana in the fragment's scope. state must be
 * PestanaPreCheckinSummary, or the cast throws.
 */
package com.zalletra.checkinpestana

import android.view.View

import com.renleren.common.utils.CodeUtils
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.common.StaysAnalytics

import kotlinx.coroutines.launch

class MandatoryGuestsSubmitClick(
    private val fragment: CheckinPestanaDialogFragment,
    private val state: CheckinNoniusViewState
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.configs?.let { configs ->
            if (configs.mandatoryAdditionalGuests && (state as CheckinNoniusViewState.PestanaPreCheckinSummary).reservationEditData.reservationData?.totalGuests != null) {
                // Example: totalGuests 3 requires at least 2 accompanying guests, since the main
                // guest counts as one; with only 1, the toast appears and nothing is submitted. A
                // null list skips the check.
                state.reservationEditData?.accompanyGuests?.let { accompanyGuests ->
                    if (accompanyGuests.size < state.reservationEditData.reservationData!!.totalGuests!! - 1) {
                        CodeUtils.toast(
                            t(
                                "mandatory_additional_guests_msg"
                            )
                        )
                        return
                    }
                }
            }
        }


        // Disabled before the launch, so a second tap cannot start another check-in.
        view.isEnabled = false
        StaysAnalytics.analytics.event("STAYS", "ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT", null)

        fragment.launch {
            fragment.viewModel.checkinPestana(
                (state as CheckinNoniusViewState.PestanaPreCheckinSummary).reservationEditData.reservationData!!,
                (state as CheckinNoniusViewState.PestanaPreCheckinSummary).reservationEditData
            )
        }
    }
}
