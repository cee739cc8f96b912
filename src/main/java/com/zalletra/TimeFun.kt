/*
 * Adds a Timer scheduling helper whose task can stop the timer it runs on, plus shortcuts that
 * format Date and Calendar values through TimeUtils; the Calendar variants pass their time as a
 * Date.
 */
package com.zalletra

import com.zalletra.util.TimeUtils
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Schedules [function] at a fixed rate and cancels the whole timer once it returns true.
 */
fun Timer.scheduleAtFixedRate(delayMillis: Long, periodMillis: Long, function: () -> Boolean): TimerTask {
    val task = object : TimerTask() {
        override fun run() {
            // A false result leaves the timer running, so the function is called again one period
            // later.
            if (function()) this@scheduleAtFixedRate.cancel()
        }
    }
    scheduleAtFixedRate(task, delayMillis, periodMillis)
    return task
}

fun Date.dateTimeToString(): String = TimeUtils.getDateAsStringForHumansAndMachines(this)
fun Date.timestampToString(): String = TimeUtils.df.format(this)
fun Date.dateToString(): String = TimeUtils.getSimpleDateAsStringForHumansAndMachines(this)

fun Calendar.dateTimeToString(): String = TimeUtils.getDateAsStringForHumansAndMachines(this.time)
fun Calendar.timestampToString(): String = TimeUtils.df.format(this.time)
fun Calendar.dateToString(): String = TimeUtils.getSimpleDateAsStringForHumansAndMachines(this.time)
