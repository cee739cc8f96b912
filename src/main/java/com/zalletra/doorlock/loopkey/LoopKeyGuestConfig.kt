/*
 * Pairs a room and its check-in and checkout times with optional string credentials, fulfilling
 * the DoorLockGuestConfig contract.
 */
package com.zalletra.doorlock.loopkey

import com.zalletra.doorlock.DoorLockGuestConfig
import org.threeten.bp.OffsetDateTime

data class  LoopKeyGuestConfig(
    override val checkinDate: OffsetDateTime,
    override val checkoutDate: OffsetDateTime,
    override val room: String,
    override val loopKeyCredentials: LoopKeyCredentialInfo?
): DoorLockGuestConfig {
}
