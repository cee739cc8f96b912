/*
 * Pairs an id with a nullable list of profiles, both null by default.
 */
package com.zalletra.checkinbguest.Objects

data class ReservationInfoHubObject(
    var id: String? = null,
    var profiles: List<Profile>? = null,
)
