/*
 * Carries check-in and check-out times, room and device id as a DoorLockGuestConfig; data-class
 * equality compares all four.
 */
package com.zalletra.doorlock.jwm

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

data class JWMGuestConfig(
        override val checkinDate: OffsetDateTime,
        override val checkoutDate: OffsetDateTime,
        override val room: String,
        override val deviceId: String) : DoorLockGuestConfig
