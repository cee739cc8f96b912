/*
 * Excursion record whose confirmation status is read from its integer state.
 */
package com.zalletra.requests.newRequests

data class Excursion (
    val id : String,
    val code : String,
    val details : Details,
    val start : String,
    val end : String,
    val pricing : ExcursionAdultChild,
    val seats: ExcursionSeats,
    val state : Int
) {

    /**
     * Only state 1 counts as confirmed; every other value gives false.
     */
    val isConfirmed: Boolean get() = state == 1

}
