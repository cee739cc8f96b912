/*
 * Groups key, short key, Bluetooth name and stay dates, all as plain strings.
 */
package com.zalletra.doorlock.jwm

data class JWMMobileKeyData(
        val key: String,
        val shortKey: String,
        val bluetoothName: String,
        val checkinDate: String,
        val checkoutDate: String
)
