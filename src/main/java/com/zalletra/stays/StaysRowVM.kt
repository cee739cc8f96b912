/*
 * Describes the rows of a stays screen as a closed set of types that all expose an itemId. Header
 * and reservation-form rows always report the fixed ids 1 and 2, while each reservation row
 * supplies its own id.
 */
package com.zalletra.stays

import org.threeten.bp.OffsetDateTime

/**
 * itemId is open so that ReservationRow can override it with its own constructor property.
 */
sealed class StaysRowVM(open val itemId:Long) {

    data class HeaderRow(
        val screenId: Long,
        val title: String,
        val urlImage: String?,
        val explanation:String
        ):StaysRowVM(1L)

    data class ReservationFormRow(
        val screenId: Long,
        val reservationHint:String,
        val nameHint:String,
        val btnName: String,
        ):StaysRowVM(2L)

    /**
     * Any itemId is accepted here, so an id of 1 or 2 equals the id of a header or form row.
     */
    data class ReservationRow(
        override val itemId:Long,
        val entityName: String,
        val hotelCode: String?,
        val check_in_date: OffsetDateTime,
        val check_out_date: OffsetDateTime,
        val roomNumber: String?,
        val reservationCode: String,
        val reservationsState: Int?,
        val showHeaderName:Boolean,
        val showHeaderState:Boolean,
        val onlineCheckinLimit: OffsetDateTime?,
        val lastName:String?
    ):StaysRowVM(itemId)
}
