/*
 * Holds the guest and stay details, fixed at construction, that KeystepWithBackendDoorLock sends
 * to the backend when it creates a key.
 */
package com.zalletra.doorlock.keystep

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

class KeystepGuestConfig(
    override val checkinDate: OffsetDateTime,
    override val checkoutDate: OffsetDateTime,
    override val room: String,
    override val deviceId: String,
    override val reservationNumber: String,
    override val guestName: String,
    override val guestEmail: String
) : DoorLockGuestConfig
