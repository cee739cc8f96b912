/*
 * Holds the check-in form's reservation, last name and room number; any field left unset is null.
 */
package com.zalletra.checkinnonius

data class CheckinFieldsData(
    val reservation: String? = null,
    val lastName: String? = null,
    val roomNumber: String? = null
)
