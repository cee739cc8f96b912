/*
 * Holds an amount and an integer unit code, and maps the code to a display name, a TimeUnit and a
 * ChronoUnit for conversions. Codes 1, 2 and 5 are accepted only by unitStr and temporalUnit, so
 * asTimeUnit, and with it asSeconds, asMillis and asNanos, throws IllegalStateException for them.
 * Every unmapped code throws from whichever property reads it.
 */
package com.renleren.common.extensions

import java.util.concurrent.TimeUnit

import org.threeten.bp.Duration
import org.threeten.bp.temporal.ChronoUnit

data class CFDuration(val value: Int, val unit: Int) {

    val unitStr: String
        get() = when (unit) {
            1 -> "years"
            2 -> "months"
            5 -> "days"
            10 -> "hours"
            12 -> "minutes"
            13 -> "seconds"
            14 -> "millis"
            else -> error("The unit is not supported.")
        }

    val asTimeUnit: TimeUnit by lazy { when (unit) {
        10 -> TimeUnit.HOURS
        12 -> TimeUnit.MINUTES
        13 -> TimeUnit.SECONDS
        14 -> TimeUnit.MILLISECONDS
        else -> error("The unit is not supported.")
    } }

    val temporalUnit: ChronoUnit by lazy { when (unit) {
        1 -> ChronoUnit.YEARS
        2 -> ChronoUnit.MONTHS
        5 -> ChronoUnit.DAYS
        10 -> ChronoUnit.HOURS
        12 -> ChronoUnit.MINUTES
        13 -> ChronoUnit.SECONDS
        14 -> ChronoUnit.MILLIS
        else -> error("The unit is not supported.")
    } }

    /**
     * Each conversion is computed once, on first access; TimeUnit conversions saturate at the Long
     * bounds instead of overflowing.
     */
    val asSeconds: Long by lazy { asTimeUnit.toSeconds(value.toLong()) }
    val asMillis: Long by lazy { asTimeUnit.toMillis(value.toLong()) }
    val asNanos: Long by lazy { asTimeUnit.toNanos(value.toLong()) }
    val asDuration: Duration by lazy { Duration.of(value.toLong(), temporalUnit) }

    fun getLongValue() = value.toLong()

    override fun toString() = "$value $unitStr"
}
