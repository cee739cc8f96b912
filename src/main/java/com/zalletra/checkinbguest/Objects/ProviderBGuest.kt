/*
 * Pairs a nullable reservation string with a nullable tenant string.
 */
package com.zalletra.checkinbguest.Objects

data class ProviderBGuest(
        var reservation: String? = null,
        var tenant: String? = null
)
