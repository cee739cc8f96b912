package com.zalletra.app

/**
 * Whether the device is on one of the WiFi networks a feature requires. Unknown when the SSID
 * can't be read (location services off or no location permission).
 */
sealed class ConnectedToRequiredWiFi {
    object Connected : ConnectedToRequiredWiFi() {
        override fun toString() = "Connected"
    }

    object NotConnected : ConnectedToRequiredWiFi() {
        override fun toString() = "NotConnected"
    }

    object Unknown : ConnectedToRequiredWiFi() {
        override fun toString() = "Unknown"
    }
}
