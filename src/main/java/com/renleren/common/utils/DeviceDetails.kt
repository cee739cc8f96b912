/*
 * Bundles device and app identity values into one immutable-except-token data object.
 */
package com.renleren.common.utils

/**
 * Only fcmToken can change or be null; changing it also changes equals and hashCode.
 */
data class DeviceDetails(
    val deviceId: String,
    val osVersion: String,
    val manufacturer: String,
    val brand: String,
    val device: String,
    val model: String,
    val appId: String,
    val appVersionName: String,
    val appVersionCode: Int,
    var fcmToken: String?
)
