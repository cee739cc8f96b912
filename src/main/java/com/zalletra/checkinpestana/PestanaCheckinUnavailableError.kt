package com.zalletra.checkinpestana

/**
 * Thrown when online pre-check-in is not possible for a reservation: its stage does not allow it
 * or today is outside its online check-in window.
 */
class PestanaCheckinUnavailableError : Exception("Pestana online check-in is not available for this reservation")
