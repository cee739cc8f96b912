package com.zalletra.app

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable

/**
 * Checks whether the device is connected to one of the required WiFi networks.
 *
 * To read the SSID, the user needs to:
 * - have location services on
 * - allow location permission for the app
 * - have a WiFi connection
 */
class WifiConnectionCheck(private val wifis: List<String>?) : Callable<ObservableSource<out ConnectedToRequiredWiFi>> {

    override fun call(): ObservableSource<out ConnectedToRequiredWiFi> {
        // With no required networks any connection qualifies, so this emits Connected once and
        // completes.
        if (wifis.isNullOrEmpty()) return Observable.just(ConnectedToRequiredWiFi.Connected)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Location must be on to get the SSID
            val locationManager: LocationManager = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isLocationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                locationManager.getProviders(true).isNotEmpty()
            }
            Log.d("LocationManager", if (isLocationEnabled) ("Location Services Enabled") else "Location Services Disabled")
            // Without location services the SSID can't be read, so the result is Unknown rather
            // than NotConnected.
            if (!isLocationEnabled) return Observable.just(ConnectedToRequiredWiFi.Unknown)

            // User should give location access to the app
            val wifiManager: WifiManager = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ssid = wifiManager.connectionInfo.ssid
            // Android reports this placeholder when the app may not see the SSID, such as without
            // location permission.
            if (ssid == "<unknown ssid>") {
                return Observable.just(ConnectedToRequiredWiFi.Unknown)
            }
        }

        val networkUpdates = NetworkObservable.networkConnectionObservable
            // based on the combo, return whether it's the correct network
            .map { (isConnected, type) ->
                if (isConnected && type == "WIFI") {
                    // The SSID is read again on each update because the WiFi network may have
                    // changed.
                    val wifiManager: WifiManager = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // Android wraps SSIDs in double quotes, so they are stripped before matching
                    // the plain names in wifis.
                    val ssid = wifiManager.connectionInfo?.ssid?.replace("\"", "") // "ssid"
                    if (ssid in wifis) {
                        return@map ConnectedToRequiredWiFi.Connected
                    }
                }
                ConnectedToRequiredWiFi.NotConnected
            }
        return networkUpdates
    }
}
