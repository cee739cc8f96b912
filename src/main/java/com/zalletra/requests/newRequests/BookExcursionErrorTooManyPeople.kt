/*
 * Unchecked exception whose message states both the requested and the allowed party sizes.
 */
package com.zalletra.requests.newRequests

data class BookExcursionErrorTooManyPeople(val paxRequested: Int, val paxAllowed: Int) :
  RuntimeException(
    "Booking for $paxRequested people is over the limit of $paxAllowed people."
  )
