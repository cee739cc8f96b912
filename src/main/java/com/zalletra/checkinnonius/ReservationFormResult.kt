/*
 * Holds the three non-null strings that ReservationForm.result() collects.
 */
package com.zalletra.checkinnonius

data class ReservationFormResult(val lastName: String, val reservation: String, val roomNumber: String)
