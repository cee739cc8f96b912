/*
 * Holds a status as a nullable integer code plus a nullable name.
 */
package com.zalletra.checkinbguest.Objects

data class StatusBGuest(
    var code: Int? = null,
    var name: String? = null
)
