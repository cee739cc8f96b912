/*
 * Signals that a reservation is not in a state that allows the requested operation.
 */
package com.zalletra.checkinnonius

class InvalidReservationStateException(msg: String) : IllegalStateException(msg)
