/*
 * Holds the connection settings for one hotel; only the hotel is required, and every other field
 * has a default.
 */
package com.zalletra.checkinpestana

data class PestanaCloudConfig (
    val hotel:String,
    val url: String = "https://api.example",
    val user: String = "web\\example-user",
    val pass: String = "PASSWORD_PLACEHOLDER",
    val demoReservationNumber: String? = "12577263",
    val mac: String = "00:00:00:00:00:00") {

    companion object {
        /**
         * "hotel" must be a non-null String or the cast throws; "host" and
         * "demo_reservation_number" replace the defaults only when they are Strings, and user,
         * pass and mac always keep their defaults.
         */
        fun fromMap(map: Map<String, Any?>) =
                PestanaCloudConfig(hotel = map["hotel"] as String).let { x ->
                x.copy(url = map["host"] as? String ?: x.url,
                       demoReservationNumber = map["demo_reservation_number"] as? String ?: x.demoReservationNumber)}
    }
}
