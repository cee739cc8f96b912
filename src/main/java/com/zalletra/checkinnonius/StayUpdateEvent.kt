package com.zalletra.checkinnonius

/**
 * Published by the repository when a stay check finds the checked-in stay changed on the server.
 * Only one event is sent per check.
 */
enum class StayUpdateEvent {
    /** The stay now has another room. */
    RoomChange,
    /** The stay now has another checkout date. */
    CheckoutDateChange
}
