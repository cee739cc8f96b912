/*
 * Chooses, on each call, the observable that reports whether the device is on one of the required
 * WiFi networks. With no list there is no restriction, so a single Connected is emitted. On
 * Android 9 and later, the location and SSID checks can end early with a single Unknown. Otherwise
 * the shared network-connection stream is mapped through WifiMatchMapper.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.NetworkObservable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.Callable

/**
 * If wifis is null or empty, return Observable.just(Connected).
 * On Android 9+, Unknown when location services are off or the SSID can't be read;
 * otherwise the current WiFi is checked against the wifis.
 */
class ConnectedToWifiCallable(private val wifis: List<String?>?) : Callable<ObservableSource<out ConnectedToRequiredWiFi>> {
    override fun call(): ObservableSource<out ConnectedToRequiredWiFi> {
        if (wifis.isNullOrEmpty()) {
            return Observable.just(ConnectedToRequiredWiFi.Connected)
        } else {
            if (Build.VERSION.SDK_INT >= 28) {
                fun isLocationEnabled(context: Context): Boolean {
                    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Get Location Manager and check for GPS & Network location services
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        locationManager.isLocationEnabled
                    } else {
                        val locationProviders = locationManager.getProviders(true)
                        locationProviders.isNotEmpty()
                    }
                }

                val locationEnabled = isLocationEnabled(CFApp.storedContext)

                Log.d("LocationManager", if (locationEnabled) "Location Services Enabled" else "Location Services Disabled")
                // With location services off, the SSID cannot be read, so the result is Unknown
                // rather than a misleading NotConnected.
                if (!locationEnabled) {
                    return Observable.just(ConnectedToRequiredWiFi.Unknown)
                } else {
                    val wifiManager = CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // Android reports this placeholder SSID when it withholds the real network
                    // name, so no comparison is attempted.
                    if (wifiManager.connectionInfo.ssid == "<unknown ssid>") {
                        return Observable.just(ConnectedToRequiredWiFi.Unknown)
                    }
                }
            }

            // Below Android 9 the code reaches this line without the location checks. It yields
            // one result for each network state the stream emits.
            return NetworkObservable.networkConnectionObservable.map(WifiMatchMapper(wifis))
        }
    }
}
