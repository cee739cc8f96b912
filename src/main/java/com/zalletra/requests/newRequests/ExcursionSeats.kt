/*
 * Adult and child counts of free and already booked seats.
 */
package com.zalletra.requests.newRequests

data class ExcursionSeats(
    val available: ExcursionAdultChild,
    val booked: ExcursionAdultChild
)
