/*
 * Login button listener that validates the Pestana login form and, only when there are no errors,
 * disables the button, logs a submit event and runs the view model's login in the fragment's
 * coroutine scope.
 */
package com.zalletra.checkinpestana

import android.view.View
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import kotlinx.coroutines.launch

internal class PestanaLoginClick(private val form: LoginFormPestana, private val fragment: CheckinPestanaDialogFragment): (View) -> Unit {
    override fun invoke(v: View) {
        val formErrors = form.formUI.validateForm()
        if (formErrors.isEmpty()) {
            // This blocks repeated submits, and nothing here turns it back on.
            v.isEnabled = false
            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "SUBMIT_FORM", null)
            fragment.launch {
                // The flag is true only when the reservation was checked in on open and this is
                // not pre-check-in.
                fragment.viewModel.pestanaLogin(
                    form.result(),
                    fragment.viewModel.isCheckedInOnOpen && !fragment.isPreCheckin
                )
            }
        }
    }
}
