/*
 * Holds one immutable snapshot of application configuration for Gson to turn into JSON or build
 * from JSON. It covers entity and tenant identity, locale, time zone, session token, server,
 * colour theme, feature switches for external transport services, contacts, airports and nested
 * reader and membership settings. The @SerializedName annotations fix each JSON key apart from the
 * Kotlin property name, so properties can be renamed without changing the wire format. Being a
 * data class, it gets value equality and copy().
 */
package com.zalletra.flutterModule

import com.google.gson.annotations.SerializedName
import com.zalletra.api.AirportDTO
import com.zalletra.api.ApplicationPressReaderConfigDTO
import com.zalletra.api.EntityCurrency
import com.zalletra.api.MembershipDTO

/**
 * Two keys differ from their property names: timeZone is written as "timezone", and id holds the
 * "contactsList" entries. Only entityId, unitsOfMeasurement, is24HourFormat and chatUserId are
 * non-nullable, so a caller building the object must supply all four. Values in translations may
 * be of any type, including null.
 */
data class AppConfigurationToFlutter(
        @SerializedName("entityId") val entityId: Int,
        @SerializedName("currency") val currency: EntityCurrency?,
        @SerializedName("tenantId") val tenantId: String?,
        @SerializedName("language") val language: String?,
        @SerializedName("timezone") val timeZone: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("token") val token: String?,
        @SerializedName("appId") val appId: Long?,
        @SerializedName("translations") val translations: Map<String, Any?>?,
        @SerializedName("server") val server: String?,
        @SerializedName("secondaryColor") val secondaryColor: String?,
        @SerializedName("mainColor") val mainColor: String?,
        @SerializedName("mainTextColor") val mainTextColor: String?,
        @SerializedName("backgroundColor") val backgroundColor: String?,
        @SerializedName("subtitleColor") val subtitleColor: String?,
        @SerializedName("inactiveColor") val inactiveColor: String?,
        @SerializedName("pressReaderConfiguration") val pressReaderConfiguration: ApplicationPressReaderConfigDTO?,
        @SerializedName("membershipConfiguration") val membershipConfiguration: MembershipDTO?,
        @SerializedName("coordinates") val coordinates: String?,
        @SerializedName("unitsOfMeasurement") val unitsOfMeasurement: String,
        @SerializedName("additionalConfigs") val additionalConfigs: String?,
        @SerializedName("activateWaze") val activateWaze: Boolean?,
        @SerializedName("activateCabify") val activateCabify: Boolean?,
        @SerializedName("activateCityMapper") val activateCityMapper: Boolean?,
        @SerializedName("activateUber") val activateUber: Boolean?,
        @SerializedName("backendNonius") val backendNonius: String?,
        @SerializedName("is24HourFormat") val is24HourFormat: Boolean,
        @SerializedName("chatUserId") val chatUserId: Long,
        @SerializedName("showTimeOnGuestBill") val showTimeOnGuestBill: Boolean?,
        @SerializedName("hasExpressCheckoutEntity") val hasExpressCheckoutEntity: Boolean?,
        @SerializedName("contactsList") val id: List<Contact>?,
        @SerializedName("airports") val airports: List<AirportDTO>?,
        @SerializedName("posVersion") val posVersion: Int?
)
