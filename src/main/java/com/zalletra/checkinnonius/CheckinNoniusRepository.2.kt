package com.zalletra.checkinnonius

import com.zalletra.guestassistant.user.User

import org.threeten.bp.OffsetDateTime

/**
 * Throws IllegalArgumentException if reservationName, name, reservationNumber,
 * pmsReservationNumber, checkInDate or checkOutDate is null; all other fields, timestamp included,
 * may pass through as null.
 */
fun User.asCheckinData(timestamp: OffsetDateTime? = null): CheckinData {
    return CheckinData(
        reservationId,
        reservationName ?: throw IllegalArgumentException("reservationName is null!"),
        name ?: throw IllegalArgumentException("name is null!"),
        title,
        reservationNumber ?: throw IllegalArgumentException("reservationNumber is null!"),
        pmsReservationNumber ?: throw IllegalArgumentException("pmsReservationNumber is null!"),
        room,
        checkInDate ?: throw IllegalArgumentException("checkInDate is null!"),
        checkOutDate ?: throw IllegalArgumentException("checkOutDate is null!"),
        timestamp,
        isPreCheckinValidated,
        accountId,
        guestLastName,
        numberOfGuests,
        loopkeyRoomPin ,
        loopkeyLockSerial,
        loopkeyLockDigitalKey
    )
}
