/*
 * Describes a guest's door-lock stay; every property has a default, so an implementation overrides
 * only the values its lock uses.
 */
package com.zalletra.doorlock

import com.zalletra.doorlock.loopkey.LoopKeyCredentialInfo
import org.threeten.bp.OffsetDateTime

interface DoorLockGuestConfig {
    val guestEmail: String?
        get() = null

    val guestName: String
        get() = ""

    /**
     * Unset dates default to OffsetDateTime.MIN rather than null, so the check-in and check-out
     * dates are never null.
     */
    val checkinDate: OffsetDateTime
        get() = OffsetDateTime.MIN

    val checkoutDate: OffsetDateTime
        get() = OffsetDateTime.MIN

    val room: String
        get() = ""

    val accountId: String?
        get() = null

    val reservationNumber: String
        get() = ""

    val deviceId: String
        get() = ""

    /**
     * Stays null unless an implementation supplies LoopKey credentials.
     */
    val loopKeyCredentials: LoopKeyCredentialInfo?
        get() = null

}
