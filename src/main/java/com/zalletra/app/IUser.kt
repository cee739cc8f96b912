/*
 * Describes a guest's reservation, contact and stay details; only the reservation fields, code and
 * country are writable.
 */
package com.zalletra.app

import org.threeten.bp.OffsetDateTime

interface IUser {

    var reservationNumber: String?
    var reservationName: String?
    var pmsReservationNumber: String?
    val checkOutDate: OffsetDateTime?
    val phone: String?
    val email: String?
    var code: String?
    val serverId: Long

    val status: UserStatus
    /**
     * A non-null name makes isUser true.
     */
    val room: String?
    val name: String?
    val isUser: Boolean
        get() = name != null

    val language: String?
    var countryIsoCode: String?
}
