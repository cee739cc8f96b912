package com.renleren.common.utils

import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import kotlin.math.roundToInt

/** The unit system distances are shown in, set from the entity's measurement system. */
object UnitUtils {

    enum class System {
        METRIC, IMPERIAL;

        /** The temperature unit's letter, shown after the degree sign: "C" or "F". */
        fun temperature(): String = when (this) {
            METRIC -> "C"
            IMPERIAL -> "F"
        }

        /** The name openweathermap's "units" parameter takes: "metric" or "imperial". */
        override fun toString(): String = name.lowercase(Locale.US)
    }

    private const val METERS_PER_MILE = 1609.344
    private const val FEET_PER_METER = 3.28084

    /** The system in use, now and on each change. */
    @JvmStatic
    val currentUnitSystem: BehaviorSubject<System> = BehaviorSubject.createDefault(System.METRIC)

    @JvmStatic
    fun getSystem(): System = currentUnitSystem.value ?: System.METRIC

    /** Sets the system by name ("METRIC", "imperial"); an unknown or missing name means metric. */
    @JvmStatic
    fun setDefaultSystem(name: String?) {
        val system = System.values().firstOrNull { it.name.equals(name?.trim(), ignoreCase = true) } ?: System.METRIC
        if (currentUnitSystem.value != system) currentUnitSystem.onNext(system)
    }

    /**
     * A distance in meters as text in the current system: "850 m" or "1.2 km"; "500 ft" or
     * "1.2 mi" (feet below a tenth of a mile).
     */
    @JvmStatic
    fun stringForDistance(meters: Int): String = when (getSystem()) {
        System.METRIC ->
            if (meters < 1000) "$meters m" else String.format(Locale.US, "%.1f km", meters / 1000.0)
        System.IMPERIAL -> {
            val miles = meters / METERS_PER_MILE
            if (miles < 0.1) "${(meters * FEET_PER_METER).roundToInt()} ft" else String.format(Locale.US, "%.1f mi", miles)
        }
    }

    /** As [stringForDistance] for Int; empty for NaN (no distance). */
    @JvmStatic
    fun stringForDistance(meters: Float): String = if (meters.isNaN()) "" else stringForDistance(meters.roundToInt())
}
