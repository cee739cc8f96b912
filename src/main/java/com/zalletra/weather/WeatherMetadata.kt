package com.zalletra.weather

import com.renleren.common.utils.UnitUtils
import java.util.Date

/**
 * Where and how a weather result was fetched: the unit system and position it was asked for, the
 * URL it came from and the moment it stops being fresh.
 */
data class WeatherMetadata(
        val unitSystem: UnitUtils.System,
        val lat: Double,
        val lon: Double,
        val url: String,
        val cacheTo: Date
) {
    /**
     * True until [cacheTo] is reached. It is checked at each read, so a cached result turns
     * invalid by itself once its hour has passed.
     */
    val valid: Boolean
        get() = Date().before(cacheTo)
}
