/*
 * Holds one session record of a chat user. It links the user, the hospitality entity and the
 * application with device details, check-in and check-out dates, room, reservation number,
 * location and voice settings. ChatUserFullDTO exposes one of these records as its session.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName
import io.swagger.client.model.VoiceExtensionDTO

/**
 * Every property is nullable and defaults to null, so a partial JSON object still deserializes and
 * callers must check each field. checkInDate and checkOutDate stay as unparsed strings.
 * voiceExtension uses VoiceExtensionDTO from io.swagger.client.model, unlike the same-package
 * types around it.
 */
@SuppressWarnings("unused")
data class ChatUserHistoryRecordDTO(

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("chatUser")
    val chatUser: ChatUserDTO? = null,

    @SerializedName("hospitality")
    val hospitality: EntityDTO? = null,

    @SerializedName("application")
    val application: ApplicationDTO? = null,

    @SerializedName("platform")
    val platform: String? = null,

    @SerializedName("mobileOS")
    val mobileOS: String? = null,

    @SerializedName("coordinates")
    val coordinates: GeoPointDTO? = null,

    @SerializedName("checkInDate")
    val checkInDate: String? = null,

    @SerializedName("checkOutDate")
    val checkOutDate: String? = null,

    @SerializedName("room")
    val room: String? = null,

    @SerializedName("reservationNumber")
    val reservationNumber: String? = null,

    @SerializedName("appVersion")
    val appVersion: String? = null,

    @SerializedName("deviceIdentifier")
    val deviceIdentifier: String? = null,

    @SerializedName("voiceConfiguration")
    val voiceConfiguration: VoiceConfigurationDTO? = null,

    @SerializedName("voiceExtension")
    val voiceExtension: VoiceExtensionDTO? = null
)
