/*
 * Holds a guest's profile, stay dates, reservation and lock data in a mutable data class that
 * implements IUser, and works out a registration status from which fields are set. The status
 * getter checks isRegistered before hasEnoughDataToRegister. The companion object holds an empty
 * NONE instance, which toString compares against, and name and phone validators that return the
 * trimmed value or null.
 */
package com.zalletra.guestassistant.user

import android.util.Patterns
import com.zalletra.app.IUser
import com.zalletra.app.UserStatus
import com.zalletra.guestassistant.CheckoutRequestState
import com.zalletra.guestassistant.CheckoutStatus
import com.zalletra.guestassistant.Coord
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.temporal.ChronoUnit

data class User(
    var id: Long = 1,
    var accessToken: String? = null,
    override var serverId: Long = 0,
    var userId: Long = 0,
    override var code: String? = null,
    override var name: String? = null,
    override var email: String? = null,
    override var phone: String? = null,
    var isDemo: Boolean = false,
    override var countryIsoCode: String? = null,
    var appId: Long = 0,
    var entityId: Long = 0,
    var checkInDate: OffsetDateTime? = null,
    override var checkOutDate: OffsetDateTime? = null,
    var checkinLocation: Coord? = null,
    override var room: String? = null,
    override val language: String? = null,
    var modifiedLocally: Boolean = true,
    var reservationId: Int? = null,
    override var reservationName: String? = null,
    override var reservationNumber: String? = null,
    override var pmsReservationNumber: String? = null,
    var roomValidated: Boolean = false,
    var isPreCheckinValidated: Boolean = false,
    var accountId: String? = null,
    var sessionId: Long? = null,
    var numberOfGuests: Int? = null,
    var guestLastName: String? = null,
    var title: String? = null,
    var checkoutStatus: CheckoutStatus? = CheckoutStatus(CheckoutRequestState.UNAVAILABLE, null, null, null),
    var loopkeyRoomPin: String? = null,
    var loopkeyLockSerial: String? = null,
    var loopkeyLockDigitalKey: String? = null,
) : IUser {

    /**
     * A registered user with local edits reports NeedsUpdate. An unregistered user with a name
     * reports NeedsRegistration; for example, serverId 5 with userId 0 is not registered.
     */
    override val status: UserStatus
        get() {
            return if (isRegistered) {
                if (modifiedLocally) UserStatus.NeedsUpdate
                else UserStatus.Registered
            } else {
                if (hasEnoughDataToRegister) UserStatus.NeedsRegistration
                else UserStatus.NoData
            }
        }

    private val hasEnoughDataToRegister get() = name != null
    /**
     * Registration needs all three parts: serverId and userId above zero and a non-null token.
     */
    private val isRegistered get() = serverId > 0 && userId > 0 && accessToken != null

    val daysCheckedIn: Long?
        get() = if (checkInDate != null && checkOutDate != null) {
            // Counts calendar days between local dates and ignores the time of day, so a check-in
            // at 23:00 on the 1st and a check-out at 08:00 on the 3rd gives 2.
            ChronoUnit.DAYS.between(checkInDate!!.toLocalDate(), checkOutDate!!.toLocalDate())
        } else null

    val registrationTriggeringFields get() = listOf(name, email, phone, countryIsoCode)

    override fun toString(): String {
        // Code is cleared before the comparison, so a user that differs from the default only in
        // code still prints NO USER.
        return if (copy(code = null) == NONE) "NO USER"
        else "User[ServerId:$serverId, 'Profile:$registrationTriggeringFields', AppId:$appId, Lang:$language, $status, $checkOutDate, AccId:$accountId, PreCheckinValidated: $isPreCheckinValidated, CheckoutStatus: $checkoutStatus]"
    }


    companion object {
        val NONE = User()

        /**
         * Needs at least three characters, each a letter, hyphen, space, dot or apostrophe.
         */
        private val NAME_REGEX by lazy { Regex("^[\\p{L}- .']{3,}$") }

        /**
         * Trimming comes first, so a valid name with padding is returned without the spaces, and
         * blank or non-matching input gives null.
         */
        fun validateName(name: String?) = name?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.takeIf(NAME_REGEX::matches)

        /**
         * The whole trimmed string must match Android's phone pattern, not just part of it.
         */
        fun validatePhone(phone: String?) = phone?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.takeIf(Patterns.PHONE.toRegex()::matches)
    }
}
