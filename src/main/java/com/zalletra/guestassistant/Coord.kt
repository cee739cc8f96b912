package com.zalletra.guestassistant

import android.location.Location

/**
 * A position as sent to the guest API (latitude, longitude in degrees).
 */
data class Coord(val lat: Double, val lng: Double) {
    constructor(location: Location) : this(location.latitude, location.longitude)
}
