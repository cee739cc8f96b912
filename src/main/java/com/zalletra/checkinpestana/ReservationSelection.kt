/*
 * Turns a chosen reservation into a suspending call to the fragment's view model,
 * selectReservation.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.Reservation

class ReservationSelection(private val fragment: CheckinPestanaDialogFragment, private val reservation: Reservation) {
    suspend operator fun invoke() = fragment.viewModel.selectReservation(reservation)
}
