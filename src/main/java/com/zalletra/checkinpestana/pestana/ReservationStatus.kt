/*
 * Lighter reservation summary in which arrival and departure are plain dates rather than
 * date-times, and only the check-in bounds and room number are declared nullable.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * Gson does not enforce non-null types, so it can still leave these fields null when a key is
 * missing.
 */
data class ReservationStatus(
        @SerializedName("confirmationnumber")
        val confirmationNumber: String,

        @SerializedName("stage")
        val stage: String,

        @SerializedName("arrival")
        val arrival: LocalDate,

        @SerializedName("departure")
        val departure: LocalDate,

        @SerializedName("onlinecheckinstart")
        val onlineCheckinStart: LocalDateTime?,

        @SerializedName("onlinecheckinend")
        val onlineCheckinEnd: LocalDateTime?,

        @SerializedName("roomnumber")
        val roomNumber: String?
)
