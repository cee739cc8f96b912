/*
 * Handles the main guest form's check-in button. It validates the form, writes the guest data and
 * comments into the state's shared reservationEditData, and then either shows the summary or
 * submits. state must be PestanaPreCheckinForm, or the cast throws.
 */
package com.zalletra.checkinpestana

import android.view.View
import android.widget.FrameLayout

import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.R
import com.zalletra.common.StaysAnalytics

import kotlinx.coroutines.launch

class SubmitGuestFormClick(
    private val form: CheckinGuestForm,
    private val state: CheckinNoniusViewState,
    private val fragment: CheckinPestanaDialogFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Disabled first so repeated taps do nothing; it is enabled again only when validation
        // fails.
        view.isEnabled = false
        val errors = form.validate()
        if (errors.isEmpty()) {
            val result = form.result()

            (state as CheckinNoniusViewState.PestanaPreCheckinForm).reservationEditData.guest = result.guestData
            state.reservationEditData.comments = result.comments

            // More than one guest, for example totalGuests 2, leads to the summary so companions
            // can be added; null or 1 submits the check-in directly.
            if (state.reservationEditData.reservationData?.totalGuests != null && state.reservationEditData.reservationData!!.totalGuests!! > 1) {
                fragment.view!!.findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
                fragment.viewModel.uiState.onNext(
                    CheckinNoniusViewState.PestanaPreCheckinSummary(state.reservationEditData)
                )
            } else {
                StaysAnalytics.analytics.event("STAYS", "ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT", null)

                fragment.launch {
                    fragment.viewModel.checkinPestana(
                        state.reservationEditData.reservationData!!,
                        state.reservationEditData
                    )
                }
            }
        } else {
            view.isEnabled = true
        }
    }
}
