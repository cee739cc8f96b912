package com.zalletra.checkinpestana

/**
 * Thrown when a reservation found for check-in is not in the checked-in stage (or, under
 * YourStays, is cancelled).
 */
class PestanaNotCheckedIn : Exception("Pestana reservation is not checked in")
