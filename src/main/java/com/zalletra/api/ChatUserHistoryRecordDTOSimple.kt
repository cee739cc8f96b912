package com.zalletra.api

/**
 * A stay sent to the server, with the application, entity and user by id only. Dates are ISO-8601
 * text.
 */
data class ChatUserHistoryRecordDTOSimple(
    val id: Long? = null,
    val application: ApplicationDTOSimple? = null,
    val hospitality: EntityDTOSimple? = null,
    val client: ChatUserDTOSimple? = null,
    val checkInDate: String? = null,
    val checkOutDate: String? = null,
    val room: String? = null,
    val reservationNumber: String? = null,
    val pmsAccountId: String? = null,
    val deviceIdentifier: String? = null,
    val guestLastName: String? = null,
)
