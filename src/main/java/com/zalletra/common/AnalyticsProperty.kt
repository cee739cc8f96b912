/*
 * Lists user property keys, each pairing a number with the name sent as a Firebase user property.
 */
package com.zalletra.common

enum class AnalyticsProperty(val int: Int, val property: String) {

    IMEI(1, "IMEI"),
    APPID(2, "EntityID"),
    ENTITY(3, "EntityName"),
    DEVICE(4, "DeviceID"),
    VERSION(5, "AppVersion"),
    COUNTRY(6, "UserCountry"),
    ADS(7, "ADS"),
    DAYS(8, "Days"),
    LOCATION(9, "Location"),
    DEMO(10, "Demo")
}
