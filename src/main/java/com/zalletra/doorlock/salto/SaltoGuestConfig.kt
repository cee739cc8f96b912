/*
 * Holds one Salto guest's check-in and checkout times, room and device id as the door lock guest
 * configuration.
 */
package com.zalletra.doorlock.salto

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

/**
 * As a data class, two configs with the same four values are equal.
 */
data class SaltoGuestConfig(
    override val checkinDate: OffsetDateTime,
    override val checkoutDate: OffsetDateTime,
    override val room: String,
    override val deviceId: String
) : DoorLockGuestConfig
