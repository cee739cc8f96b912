package com.zalletra.guestassistant.user

import android.location.Location
import com.renleren.common.utils.CFLocation
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.CheckoutRequestState
import com.zalletra.guestassistant.CheckoutStatus
import com.zalletra.guestassistant.Coord
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.temporal.ChronoUnit
import java.util.UUID

/** Creates a [User] object with correct values from the Entity, App, Settings and the provided values.  */
fun createUser(
    name: String,
    email: String? = null,
    phone: String? = null,
    countryCode: String? = null,
    checkinDate: OffsetDateTime? = null,
    checkoutDate: OffsetDateTime? = null,
    location: Location? = AppObservables.system.lastLocation ?: CFLocation(0.0, 0.0),
    isDemo: Boolean = AppObservables.isDemo(),
    room: String? = null,
    reservationName: String? = null,
    reservationNumber: String? = null,
    pmsReservationNumber: String? = null,
    roomValidated: Boolean = false,
    isPreCheckinValidated: Boolean = false,
    accountId: String? = null,
    sessionId: Long? = null,
    numberOfGuests: Int? = null,
    guestLastName: String? = null,
    checkoutStatus: CheckoutStatus = CheckoutStatus(CheckoutRequestState.UNAVAILABLE, null, null, null),
) =
    User(
        uuid = UUID.randomUUID().toString(),
        name = name.trim().takeIf { it.isNotEmpty() },
        email = email?.trim()?.takeIf { it.isNotEmpty() },
        phone = phone?.trim()?.takeIf { it.isNotEmpty() },
        appId = EntityConfig.appId!!,
        entityId = EntityConfig.entityId!!,
        checkinDate = checkinDate?.truncatedTo(ChronoUnit.SECONDS),
        checkoutDate = checkoutDate?.truncatedTo(ChronoUnit.SECONDS),
        location = location?.let { Coord(it) },
        locale = AppObservables.currentLanguage.value?.code,
        isDemo = isDemo,
        countryCode = countryCode,
        roomProperty = room?.trim()?.takeIf { it.isNotEmpty() },
        reservationName = reservationName,
        reservationNumber = reservationNumber,
        pmsReservationNumber = pmsReservationNumber ?: reservationNumber,
        isRoomOccupiedExpected = roomValidated,
        isPreCheckinValidated = isPreCheckinValidated,
        accountId = accountId,
        sessionId = sessionId,
        numberOfGuests = numberOfGuests,
        guestLastName = guestLastName,
        lastCheckoutStatus = checkoutStatus,
    )
