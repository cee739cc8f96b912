/*
 * Formats a reservation for logs. With name X, numbers R1 and R1 give "[X / R1]", while R1 and P9
 * give "[X / R1 (pms: P9)]".
 */
package com.zalletra.checkinnonius

internal class ReservationLogString(
    private val reservationName: String,
    private val reservationNumber: String,
    private val backendReservationNumber: String
) : () -> String {
    override fun invoke(): String = "[$reservationName / ${if (reservationNumber == backendReservationNumber) reservationNumber else "$reservationNumber (pms: $backendReservationNumber)"}]"
}
