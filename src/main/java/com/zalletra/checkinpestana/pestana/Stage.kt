package com.zalletra.checkinpestana.pestana

/**
 * Stages of a reservation; Reservation.stage holds one of these names.
 */
enum class Stage {
    RESERVED,
    CHECKIN_READY,
    CHECKED_IN,
    CANCELLED
}
