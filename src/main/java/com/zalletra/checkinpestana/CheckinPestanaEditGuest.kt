/*
 * Extension that passes the guest, its index and the reservation edit data straight to the view
 * model's selectGuest.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.Guest

internal suspend fun CheckinPestanaDialogFragment.editGuest(guest: Guest, guestIndex: Int, reservationEditData: PesCheckinFieldsData) {
    viewModel.selectGuest(guest, guestIndex, reservationEditData)
}
