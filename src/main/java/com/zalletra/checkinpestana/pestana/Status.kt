/*
 * Mutable pair of a code and a description, both null until set.
 */
package com.zalletra.checkinpestana.pestana

data class Status(
    var cod: String? = null,
    var desc: String? = null
)
