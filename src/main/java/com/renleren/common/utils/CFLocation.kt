package com.renleren.common.utils

import android.location.Location
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * A Location that may carry its [distance] (meters, -1 when not measured) to another location
 * and its [index] in a list (-1 when none). Locations made from coordinates are timed now.
 * Locations sort by distance, nearest first.
 */
open class CFLocation : Location, Comparable<CFLocation> {

    @JvmField var distance: Float = -1f
    @JvmField var index: Int = -1

    val lat: Double get() = latitude
    val lng: Double get() = longitude

    constructor(lat: Double, lng: Double) : super(PROVIDER) {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    /** Coordinates with the distance to [locationToDistance] (none when it is null). */
    @JvmOverloads
    constructor(lat: Double, lng: Double, locationToDistance: Location?, index: Int = -1) : this(lat, lng) {
        if (locationToDistance != null) distance = distanceTo(locationToDistance)
        this.index = index
    }

    /** A copy of [location] (with its distance and index when it is a CFLocation). */
    constructor(location: Location) : super(location) {
        if (location is CFLocation) {
            distance = location.distance
            index = location.index
        }
    }

    constructor(location: Location, distance: Float, index: Int) : super(location) {
        this.distance = distance
        this.index = index
    }

    /** A copy of [location] with its distance to [other]. */
    constructor(location: Location, other: Location) : this(location, location.distanceTo(other), -1)

    override fun toString(): String = DECIMAL_FORMAT.format(latitude) + "," + DECIMAL_FORMAT.format(longitude)

    companion object {
        const val PROVIDER = "CFLocation"

        /** Coordinates with at most 6 decimals, e.g. "38.7223,-9.139337". */
        @JvmField
        val DECIMAL_FORMAT = DecimalFormat("0.######", DecimalFormatSymbols(Locale.US))

        /** Whether [location] was fixed less than [seconds] ago. */
        @JvmStatic
        fun isLocationNewerThan(location: Location, seconds: Int): Boolean =
            System.currentTimeMillis() - location.time < seconds * 1000L
    }

    override fun compareTo(other: CFLocation): Int = distance.compareTo(other.distance)
}
