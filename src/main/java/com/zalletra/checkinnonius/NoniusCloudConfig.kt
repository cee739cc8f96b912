/*
 * Holds the cloud URL, device MAC, Wi-Fi requirements and authentication-mode flags, and gives
 * every field a default.
 */
package com.zalletra.checkinnonius

data class NoniusCloudConfig(
  val url: String = "no_url_set",
  val demoReservationNumber: String? = null,
  val mac : String = "00:00:00:00:00:00" ,
  val requiresWiFi: List<String>? = null,
  val authenticateWithRoom : Boolean = false,
  val authenticateWithHub : Boolean = false,
  val entityId: Int = 0

)
