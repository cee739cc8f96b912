/*
 * Builds a provider-specific guest configuration from check-in data and the stored device id.
 * makeGuestConfig is an exhaustive when over DoorLockProviders, so adding an enum value forces a
 * new branch here. Every branch requires a room and throws IllegalArgumentException with
 * NO_ROOM_MSG when it is null. The other fields are passed as given. LoopKey is the one branch
 * that ignores the stored device id and takes lock credentials from the check-in data instead.
 */
package com.zalletra.doorlock.integration

import com.zalletra.checkinnonius.CheckinData
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.assaabloy.AssaAbloyGuestConfig
import com.zalletra.doorlock.dormakaba.DormakababaGuestConfig
import com.zalletra.doorlock.jwm.JWMGuestConfig
import com.zalletra.doorlock.keystep.KeystepGuestConfig
import com.zalletra.doorlock.loopkey.LoopKeyCredentialInfo
import com.zalletra.doorlock.loopkey.LoopKeyGuestConfig
import com.zalletra.doorlock.salto.SaltoGuestConfig

/**
 * Based on the [CheckinData] and the stored [DoorLockManagerData],
 * creates in [makeGuestConfig] a [DoorLockGuestConfig] object for a required [DoorLockProviders]
 */
class GuestConfigFactory(
        private val checkinData: CheckinData,
        private val storedData: DoorLockManagerData
    ) {

    /**
     * The when is returned as an expression with no else branch, so it compiles only while it
     * covers every provider.
     */
    fun makeGuestConfig(provider: DoorLockProviders): DoorLockGuestConfig {
        return when (provider) {
            // Arguments are positional: check-in date, checkout date, room, then device id. The
            // same order opens every branch.
            DoorLockProviders.ASSA_ABLOY -> AssaAbloyGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    storedData.deviceId
            )
            DoorLockProviders.SALTO -> SaltoGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    storedData.deviceId
            )
            // Dormakaba also receives the reservation, account id and guest name after the device
            // id.
            DoorLockProviders.DORMAKABA -> DormakababaGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    storedData.deviceId,
                    checkinData.reservation,
                    checkinData.accountId,
                    checkinData.name
            )
            // The LoopKey serial, digital key and room pin come from check-in data, and the second
            // credential argument is always null.
            DoorLockProviders.LOOPKEY -> LoopKeyGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    LoopKeyCredentialInfo(checkinData.loopkeyLockSerial,
                            null,
                            checkinData.loopkeyLockDigitalKey,
                            checkinData.loopkeyRoomPin)
            )
            DoorLockProviders.JWM -> JWMGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    storedData.deviceId
            )
            DoorLockProviders.KEYSTEP -> KeystepGuestConfig(
                    checkinData.checkinDate,
                    checkinData.checkoutDate,
                    checkinData.room ?: throw IllegalArgumentException(NO_ROOM_MSG),
                    storedData.deviceId,
                    checkinData.reservation,
                    checkinData.name,
                    "${checkinData.room}@mail.com"
            )
        }
    }

    companion object {
        /**
         * The one message shared by every branch's missing-room exception.
         */
        const val NO_ROOM_MSG = "There's no room!"
    }

}
