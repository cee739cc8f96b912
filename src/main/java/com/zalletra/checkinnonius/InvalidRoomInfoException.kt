/*
 * Signals that the room information received for a reservation is not usable.
 */
package com.zalletra.checkinnonius

class InvalidRoomInfoException(msg: String) : IllegalStateException(msg)
