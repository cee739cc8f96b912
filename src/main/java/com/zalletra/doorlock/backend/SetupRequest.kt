/*
 * Carries the required tenant, device id and room number, none of which may be null.
 */
package com.zalletra.doorlock.backend

data class SetupRequest(
        val tenant: String,
        val device_id: String,
        val room_number: String)
