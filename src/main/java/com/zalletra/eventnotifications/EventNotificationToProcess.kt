/*
 * Pairs a fetched notification DTO with optional reservation and room details, any of which may be
 * null.
 */
package com.zalletra.eventnotifications

import com.zalletra.api.EventNotificationDTO

internal data class EventNotificationToProcess(
    val dto: EventNotificationDTO,
    val reservationId: Int?,
    val reservationName: String?,
    val roomNumber: String?
)
