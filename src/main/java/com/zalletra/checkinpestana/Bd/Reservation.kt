/*
 * Holds one reservation's stay dates, guest and room details, and derives whether the current
 * moment falls inside its online check-in window.
 */
package com.zalletra.checkinpestana.Bd

import org.threeten.bp.OffsetDateTime

data class Reservation(
    var id: Long?,
    val entityName: String,
    val hotelCode: String?,
    var check_in_date: OffsetDateTime,
    var check_out_date: OffsetDateTime,
    var onlineCheckinStart: OffsetDateTime?,
    var onlineCheckinEnd: OffsetDateTime?,
    val reservation_code: String,
    val lastName: String?,
    val numberGuests: String?,
    val roomTypeName: String?,
    var roomNumber: String?,
    var stage: String?,
    var rateDetails: List<String>? = emptyList()
) {
    val canOnlineCheckin: Boolean get() {
        val time = OffsetDateTime.now()
        // A null bound yields false, and because isBefore and isAfter are strict, a window
        // starting or ending exactly now also yields false.
        return onlineCheckinStart?.isBefore(time) == true && onlineCheckinEnd?.isAfter(time) == true
    }
}
