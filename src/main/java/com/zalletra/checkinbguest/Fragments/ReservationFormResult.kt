/*
 * Holds the entered last name and reservation number as non-null strings.
 */
package com.zalletra.checkinbguest.Fragments

data class ReservationFormResult(val lastName : String,
                                 val reservation : String)
