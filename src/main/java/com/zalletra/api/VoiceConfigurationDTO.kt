/*
 * Holds voice and PBX settings that Gson maps from JSON, one property per annotated key.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Property names match their JSON keys except hasPushNotifications, which uses the key hasPushes;
 * both do-not-disturb fields are strings, not booleans.
 */
data class VoiceConfigurationDTO(

    @SerializedName("enablePBX")
    val enablePBX: Boolean,
    @SerializedName("hasPushes")
    val hasPushNotifications: Boolean,
    @SerializedName("hasKeyPad")
    val hasKeyPad: Boolean,
    @SerializedName("hasCallReception")
    val hasCallReception: Boolean,
    @SerializedName("ipPBX")
    val ipPBX: String,
    @SerializedName("receptionPBX")
    val receptionPBX: String,
    @SerializedName("wifiPBX")
    val wifiPBX: String,
    @SerializedName("countryCodesPBX")
    val countryCodesPBX: String,
    @SerializedName("doNotDisturbEnable")
    val doNotDisturbEnable: String,
    @SerializedName("doNotDisturbDisable")
    val doNotDisturbDisable: String
)
