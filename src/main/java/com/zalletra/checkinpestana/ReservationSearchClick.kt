/*
 * Reservation search button listener that runs only when the form validates. It shows a Validating
 * state with a translated message, disables the button and logs a submit event. Then, in the
 * fragment's coroutine scope, it asks the view model to search by reservation and last name and
 * switch the state from the outcome.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import com.zalletra.checkinnonius.CheckinNoniusViewState.Validating
import com.zalletra.checkinnonius.ReservationForm
import kotlinx.coroutines.launch

internal class ReservationSearchClick(private val form: ReservationForm, private val fragment: CheckinPestanaDialogFragment): (View) -> Unit {

    override fun invoke(v: View) {
        val formErrors = form.formUI.validateForm()
        if (formErrors.isEmpty()) {
            // The Validating state is emitted before the coroutine starts, so the user sees
            // progress while the search runs.
            fragment.viewModel.uiState.onNext(Validating(t("ppg_validating_reservation")))
            v.isEnabled = false
            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "SUBMIT_FORM", null)
            fragment.launch {
                val result = form.result()
                fragment.viewModel.searchPestanaReservationAndSwitchState(
                    result.reservation,
                    result.lastName
                )
            }
        }
    }
}
