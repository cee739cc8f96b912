/*
 * Three independent verbose-logging switches, all off by default.
 */
package com.zalletra.app

data class VerboseLogs(
    val apps: Boolean = false,
    val apis: Boolean = false,
    val phone: Boolean = false
)
