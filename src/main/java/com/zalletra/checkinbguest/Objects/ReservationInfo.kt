/*
 * Carries a guest's reservation details as nullable strings, including the stay period, room, and
 * language and country codes.
 */
package com.zalletra.checkinbguest.Objects

/**
 * Dates stay plain strings with no format check, and name sits beside firstName and lastName
 * unsynchronised.
 */
data class ReservationInfo(
    var externalKey: String? = null,
    var accessCode: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var name: String? = null,
    var number: String? = null,
    var email: String? = null,
    var periodStart: String? = null,
    var periodEnd: String? = null,
    var room: String? = null,
    var languageCode: String? = null,
    var countryCode: String? = null
)
