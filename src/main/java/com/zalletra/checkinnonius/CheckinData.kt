/*
 * Holds one guest's check-in record: reservation identifiers, guest name with optional title,
 * room, stay dates, and optional guest-count and lock fields; nameWithTitle is its only derived
 * value.
 */
package com.zalletra.checkinnonius

import org.threeten.bp.OffsetDateTime

/**
 * checkinDate and timestamp default to the clock at construction time, while checkoutDate has no
 * default and must be given.
 */
data class CheckinData(val reservationId: Int? = null,
                       val reservationName: String,
                       val name: String,
                       val title: String?,
                       val reservation: String,
                       val internalReservation: String,
                       val room: String?,
                       val checkinDate: OffsetDateTime = OffsetDateTime.now(),
                       val checkoutDate: OffsetDateTime,
                       val timestamp: OffsetDateTime? = OffsetDateTime.now(),
                       val isPreCheckinValidated: Boolean? = false,
                       val accountId: String? = null,
                       val guestLastName: String? = null,
                       val numberOfGuests: Int? = null,
                       val loopkeyRoomPin: String? = null,
                       val loopkeyLockSerial: String? = null,
                       val loopkeyLockDigitalKey: String? = null) {

    val nameWithTitle: String get() {
        // A null, empty or whitespace-only title yields the bare name; otherwise, title "Dr" and
        // name "Smith" give "Dr Smith".
        return if (title.isNullOrBlank()){
            name
        } else {
            "$title $name"
        }
    }

}
