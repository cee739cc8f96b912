/*
 * Holds one reservation as Gson maps it from lowercase JSON keys, and decides whether online
 * check-in is open at a given moment. Every field is nullable, because Gson leaves a field null
 * when its key is absent.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.threeten.bp.LocalDateTime

/**
 * Java serialization of a reservation also serializes guest and accompanyGuests, so Guest must be
 * Serializable whenever those are set.
 */
data class Reservation(

        @SerializedName("confirmationnumber")
        val confirmationNumber: String?,

        @SerializedName("internalid")
        val internalId: String?,

        @SerializedName("stage")
        val stage: String?,

        @SerializedName("arrival")
        val arrival: LocalDateTime?,

        @SerializedName("departure")
        val departure: LocalDateTime?,

        @SerializedName("onlinecheckinstart")
        val onlineCheckinStart: LocalDateTime?,

        @SerializedName("onlinecheckinend")
        val onlineCheckinEnd: LocalDateTime?,

        @SerializedName("hotelcode")
        val hotelcode: String?,

        @SerializedName("ratecode")
        val rateCode: String?,

        @SerializedName("roomtypecode")
        val roomTypeCode: String?,

        @SerializedName("ratedetails")
        val rateDetails: List<String>?,

        @SerializedName("roomtypename")
        val roomTypeName: String?,

        @SerializedName("roomnumber")
        val roomNumber: String?,

        @SerializedName("guest")
        val guest: Guest?,

        @SerializedName("accompanyguests")
        val accompanyGuests: List<Guest>?,

        @SerializedName("totalguests")
        val totalGuests: Int?

) : Serializable {

    /** True when [atDateTime] lies strictly inside the online check-in window; false if either bound is missing. */
    fun isValid(atDateTime: LocalDateTime = LocalDateTime.now()):Boolean {

        // Locals let the null checks below narrow both bounds for isBefore and isAfter.
        val start = onlineCheckinStart
        val end = onlineCheckinEnd



        // The start bound is exclusive: with start 10:00, a check at exactly 10:00 makes isBefore
        // false and returns false, while 10:01 passes.
        if (start == null || !start.isBefore(atDateTime)) return false

        // The end bound is exclusive too: with end 18:00, 18:00 itself is rejected but 17:59 is
        // accepted.
        if (end == null || !end.isAfter(atDateTime)) return false

        return true
    }
}
