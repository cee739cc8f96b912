/*
 * Combines whether the default network is active (with its type label), the Google reachability
 * result and backoffice availability into one NetworkState. An inactive default network gives
 * Unavailable. Otherwise it builds an OldNetworkUpdate: the transport, metering and VPN flags come
 * from the type label and device queries, and the validation flags come from the two reachability
 * results.
 */
package com.zalletra.app

import android.net.NetworkCapabilities
import android.os.Build
import com.renleren.common.extensions.Optional
import com.renleren.common.utils.Log
import com.zalletra.app.NetworkObservable.NetworkTestResult
import io.reactivex.functions.Function3
import java.net.NetworkInterface

object CombinedNetworkState : Function3<Pair<Boolean, String>, Optional<NetworkTestResult>, Optional<Boolean>, NetworkState> {
    override fun apply(defaultNetworkConnected: Pair<Boolean, String>, networkValid: Optional<NetworkTestResult>, backofficeAvailable: Optional<Boolean>): NetworkState {
        val (isDefaultNetworkActive, networkType) = defaultNetworkConnected

        if (!isDefaultNetworkActive) {
            return NetworkState.Unavailable
        }

        // Any type label other than "WIFI" is reported as cellular and metered.
        val isConnectedToWifi: Boolean = networkType == "WIFI"
        // Capabilities are read only on Android Q and later; elsewhere they stay null and the VPN
        // check falls back to interface names.
        val networkCapabilities: NetworkCapabilities? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkObservable.connectivityManager.getNetworkCapabilities(NetworkObservable.connectivityManager.activeNetwork)
        } else null
        // Without capabilities, falls back to looking for an active tunnel interface
        val isConnectedViaVPN = networkCapabilities?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        } ?: NetworkInterface.getNetworkInterfaces().toList().any { networkInterface ->
            networkInterface.isUp && listOf("tun", "ppp", "pptp").any { networkInterface.name.contains(it) }
        }

        // A null item matches none of the checks below, so it counts as unreachable.
        val googleReachable = networkValid.item
        val backofficeReachable = backofficeAvailable.item

        Log.i(NetworkObservable.TAG, "$networkType • Google: ${googleReachable} • Backoffice: ${backofficeReachable}")

        // The value for hasValidNetwork can also be true if the backoffice returns an internet valid response.
        val hasValidatedNetwork: Boolean = (networkValid.item == NetworkTestResult.OK || networkValid.item == NetworkTestResult.CAPTIVE_PORTAL || backofficeAvailable.item == true)

        // A captive portal counts as validated but not as internet: CAPTIVE_PORTAL with no
        // backoffice result gives isValidated true and hasInternet false.
        return NetworkState.OldNetworkUpdate(
            transportCellular = !isConnectedToWifi,
            transportWifi = isConnectedToWifi,
            isValidated = hasValidatedNetwork,
            hasInternet = (networkValid.item == NetworkTestResult.OK || backofficeAvailable.item == true),
            hasCaptivePortal = networkValid.item == NetworkTestResult.CAPTIVE_PORTAL,
            isNotMetered = isConnectedToWifi,
            isNotVpn = !isConnectedViaVPN
        )
    }
}
