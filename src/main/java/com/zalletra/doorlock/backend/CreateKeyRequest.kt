/*
 * Request body for createKey, giving tenant, device and room with the arrival and departure times.
 */
package com.zalletra.doorlock.backend

import org.threeten.bp.OffsetDateTime

data class CreateKeyRequest(
        val tenant: String,
        val device_id: String,
        val room_number: String,
        val arrival_date: OffsetDateTime,
        val departure_date: OffsetDateTime,
        val extended: Extended = Extended("", "", null, null)
)
