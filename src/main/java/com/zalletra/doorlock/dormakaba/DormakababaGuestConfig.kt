/*
 * Immutable value holder carrying a guest's stay window, room, device, reservation number,
 * optional account and name to satisfy the DoorLockGuestConfig contract.
 */
package com.zalletra.doorlock.dormakaba

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

data class DormakababaGuestConfig(
    override val checkinDate: OffsetDateTime,
    override val checkoutDate: OffsetDateTime,
    override val room: String,
    override val deviceId: String,
    override val reservationNumber: String,
    override val accountId: String?,
    override val guestName: String
) : DoorLockGuestConfig
