/*
 * Groups a reservation's id, redeem value, token, status, providers and guest details; every
 * property is nullable and defaults to null.
 */
package com.zalletra.checkinbguest.Objects

data class ReservationBGuestObject(
    var id: String? = null,
    var redeem: String? = null,
    var token: String? = null,
    var status: StatusBGuest? = null,
    var providers: ProviderBGuest? = null,
    var reservation: ReservationInfo? = null,
)
