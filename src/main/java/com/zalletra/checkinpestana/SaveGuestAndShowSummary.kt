/*
 * Save button listener for a guest step of pre-check-in. When the guest form validates, it writes
 * the entry into the state's shared reservation edit data and then shows the summary for that same
 * object. Invalid input changes nothing.
 */
package com.zalletra.checkinpestana

import android.view.View
import android.widget.FrameLayout
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckInGuest
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckinSummary
import com.zalletra.checkinnonius.R
import com.zalletra.checkinpestana.pestana.Guest

internal class SaveGuestAndShowSummary(private val form: CheckinGuestForm, private val state: CheckinNoniusViewState, private val fragment: CheckinPestanaDialogFragment):
    (View) -> Unit {

    override fun invoke(v: View) {
        val formErrors = form.validate()
        if (formErrors.isEmpty()) {
            val result = form.result()
            val pestanaState = state as PestanaPreCheckInGuest
            val guestIndex = pestanaState.guestIndex
            // Index 0 is the main guest; higher indexes map to accompanying guests (index - 1)
            if (guestIndex == 0) {
                pestanaState.reservationEditData.guest = result.guestData
                pestanaState.reservationEditData.comments = result.comments
            } else if (pestanaState.reservationEditData.accompanyGuests!!.size < guestIndex) {
                pestanaState.reservationEditData.accompanyGuests?.add(result.guestData)
            } else {
                pestanaState.reservationEditData.accompanyGuests?.set(guestIndex - 1, result.guestData)
            }
            // This clears the guest form from the container before the summary state is emitted,
            // and it needs the fragment's view to exist.
            fragment.view!!.findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
            fragment.viewModel.uiState.onNext(PestanaPreCheckinSummary(pestanaState.reservationEditData))
        }
    }
}
