/*
 * Personal guest details; every field is mutable, nullable and null by default.
 */
package com.zalletra.checkinbguest.Objects

data class Personal(
        var title: String? = null,
        var first_name: String? = null,
        var last_name: String? = null,
        var extended: PersonalExtended? = null
)
