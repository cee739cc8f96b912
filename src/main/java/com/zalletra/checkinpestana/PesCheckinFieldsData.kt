/*
 * Holds the input gathered for checking in to a Pestana reservation.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Reservation

data class PesCheckinFieldsData(
    val reservationNumber: String? = null,
    val lastName: String? = null,
    val reservationData: Reservation? = null,
    val roomNumber: String? = null,
    var comments: String? = null,
    val hotelCode: String? = null
) {
    /**
     * These start from reservationData when it is given, otherwise null and an empty list. Both
     * stay mutable, and the companions sit in a new list.
     */
    var guest: Guest? = reservationData?.guest
    var accompanyGuests: MutableList<Guest> = reservationData?.accompanyGuests.orEmpty().toMutableList()
}
