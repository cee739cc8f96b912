/*
 * Models connectivity as a closed set of states: Unavailable, or an update carrying transport,
 * internet, validation, captive portal, metering and VPN flags. ModernNetworkUpdate reads every
 * flag from a Network's NetworkCapabilities each time it is accessed. OldNetworkUpdate stores the
 * same seven flags as fixed booleans. Both implement NetworkUpdate, so callers read the shared
 * flags without knowing the variant, and a when over NetworkState can be exhaustive.
 */
package com.zalletra.app

import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

sealed class NetworkState {

  object Unavailable : NetworkState() {
    override fun toString(): String = "Unavailable"
  }

  /**
   * Holds no flag values of its own: each property queries networkCapabilities when read, so
   * equality and hashCode depend only on the network and capabilities objects.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP) data class ModernNetworkUpdate(val network: Network, val networkCapabilities: NetworkCapabilities) : NetworkState(), NetworkUpdate {

    override val transportCellular get() = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    override val transportWifi get() = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    override val hasInternet get() = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    override val isValidated get() = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    override val hasCaptivePortal get() = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
    override val isNotMetered get() = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    override val isNotVpn get() = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    // Only reported on API 28+, false otherwise
    val isNotCongested get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
    /**
     * Like isNotCongested, this is outside NetworkUpdate, so callers see it only when they hold a
     * ModernNetworkUpdate.
     */
    val isNotSuspended get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)

    /**
     * Joins the labels of the true flags with ", "; for example, Wifi, internet and validated
     * alone give "Wifi, Internet, Validated".
     */
    override fun toString(): String {
      return listOfNotNull(
          if (transportCellular) "Cellular" else null,
          if (transportWifi) "Wifi" else null,
          if (hasInternet) "Internet" else null,
          if (isValidated) "Validated" else null,
          if (hasCaptivePortal) "CaptivePortal" else null,
          if (isNotMetered) "NotMetered" else null,
          if (isNotVpn) "NotVPN" else null,
          if (isNotCongested) "NotCongested" else null,
          if (isNotSuspended) "NotSuspended" else null
      ).joinToString()
    }

  }

  /**
   * Values are fixed at construction and the two API 28 flags are absent, so its toString never
   * shows more than seven labels.
   */
  data class OldNetworkUpdate(
      override val transportCellular: Boolean,
      override val transportWifi: Boolean,
      override val hasInternet: Boolean,
      override val isValidated: Boolean,
      override val hasCaptivePortal: Boolean,
      override val isNotMetered: Boolean,
      override val isNotVpn: Boolean) : NetworkState(), NetworkUpdate {
    override fun toString(): String {
      return listOfNotNull(
          if (transportCellular) "Cellular" else null,
          if (transportWifi) "Wifi" else null,
          if (hasInternet) "Internet" else null,
          if (isValidated) "Validated" else null,
          if (hasCaptivePortal) "CaptivePortal" else null,
          if (isNotMetered) "NotMetered" else null,
          if (isNotVpn) "NotVPN" else null
      ).joinToString()
    }
  }

  interface NetworkUpdate {
    val transportCellular: Boolean
    val transportWifi: Boolean
    val hasInternet: Boolean
    val isValidated: Boolean
    val hasCaptivePortal: Boolean
    val isNotMetered: Boolean
    val isNotVpn: Boolean
  }
}
