/*
 * Turns a network state pair into a WiFi requirement result. It reads the current SSID only when
 * the pair reports a connected network of type WIFI, and returns NotConnected otherwise.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.net.wifi.WifiManager
import com.renleren.common.CFApp
import com.zalletra.app.ConnectedToRequiredWiFi
import io.reactivex.functions.Function

// Confirm that any of the configured WiFis are connected
class WifiMatchMapper(private val wifis: List<String?>) : Function<Pair<Boolean, String>, ConnectedToRequiredWiFi> {
    override fun apply(it: Pair<Boolean, String>): ConnectedToRequiredWiFi =

        if (it.first && it.second == "WIFI") {
            val wifiManager = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The SSID arrives quoted, such as "Lobby", so the quotes are stripped to match
            // configured names. A null connection info or SSID gives null, which matches only a
            // null entry in wifis.
            val currentWifi = wifiManager.connectionInfo?.ssid?.replace("\"", "")

            if (wifis.contains(currentWifi)) ConnectedToRequiredWiFi.Connected else ConnectedToRequiredWiFi.NotConnected
        } else {
            ConnectedToRequiredWiFi.NotConnected
        }
}
