/*
 * Requests reservations by membership number. pestanaState must be LoggedIn, and a null number is
 * sent as an empty string.
 */
package com.zalletra.checkinpestana

/** Start call to load reservations.  */
internal suspend fun CheckinPestanaDialogFragment.loadPestanaReservations(pestanaState: LoginPestanaState) {
    viewModel.getPestanaReservations((pestanaState as LoginPestanaState.LoggedIn).profile.membershipnumber ?: "")
}
