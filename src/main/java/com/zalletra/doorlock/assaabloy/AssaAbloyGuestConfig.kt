/*
 * Door-lock guest configuration holding only the check-in and check-out dates, room and device id;
 * every other property keeps the interface default.
 */
package com.zalletra.doorlock.assaabloy

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

data class AssaAbloyGuestConfig(
    override val checkinDate: OffsetDateTime,
    override val checkoutDate: OffsetDateTime,
    override val room: String,
    override val deviceId: String
) : DoorLockGuestConfig
