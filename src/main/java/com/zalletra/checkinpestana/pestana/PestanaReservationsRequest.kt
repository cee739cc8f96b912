/*
 * Reservation search body: hotel code and number default to empty strings, and membership number
 * defaults to null.
 */
package com.zalletra.checkinpestana.pestana

data class PestanaReservationsRequest(
    val hotelcode: String? = "",
    val membershipnumber: String? = null,
    val number: String? = "")
