/*
 * Describes the application configuration payload received as JSON. Every property carries a Gson
 * SerializedName and is nullable, so a missing or null key leaves that property null instead of
 * failing.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their JSON keys: billItemHasTime reads showTimeOnGuestBill,
 * membership reads membershipConfiguration, roomControl reads hasRoomControl and posConfig reads
 * posConfiguration. A property can be renamed without changing the wire format, but editing an
 * annotation string changes which key it reads. The nullable Booleans keep an absent flag (null)
 * apart from false, so callers must pick their own default.
 */
data class AppConfigurationDTO(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("layout")
    val layout: String?,
    @SerializedName("logo")
    val logo: MultimediaContentDTO?,
    @SerializedName("additionalConfigs")
    val additionalConfigs: String?,
    @SerializedName("airports")
    val airports: List<AirportDTO>?,
    @SerializedName("timezone")
    val timezone: String?,
    @SerializedName("backendNonius")
    val backendNonius: String?,
    @SerializedName("hasTv")
    val hasTv: Boolean?,
    @SerializedName("noniusTenant")
    val noniusTenant: String?,
    @SerializedName("hasDoorLock")
    val hasDoorLock: Boolean?,
    @SerializedName("useLocationAirport")
    val useLocationAirport: Boolean?,
    @SerializedName("overrideGroupSettings")
    val overrideGroupSettings: Boolean?,
    @SerializedName("currency")
    val currency: EntityCurrency?,
    @SerializedName("hasExpressCheckout")
    val hasExpressCheckout: Boolean?,
    @SerializedName("showTimeOnGuestBill")
    val billItemHasTime: Boolean?,
    @SerializedName("voiceConfiguration")
    val voiceConfiguration: VoiceConfigurationDTO?,
    @SerializedName("membershipConfiguration")
    val membership: MembershipDTO?,
    @SerializedName("hasDynamicLinksForCheckInOnline")
    val hasDynamicLinksForCheckInOnline: Boolean?,
    @SerializedName("hasDynamicLinksForWebViews")
    val hasDynamicLinksForWebViews: Boolean?,
    @SerializedName("checkInType")
    val checkInType: String?,
    @SerializedName("checkInTime")
    val checkInTime: String?,
    @SerializedName("hasRoomControl")
    val roomControl: Boolean?,
    @SerializedName("pressReaderConfiguration")
    val pressReaderConfiguration: ApplicationPressReaderConfigDTO?,
    @SerializedName("posConfiguration")
    val posConfig: PosConfigDTO?,
)
