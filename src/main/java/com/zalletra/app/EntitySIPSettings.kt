/*
 * Describes whether an entity has SIP calling, and if so its host, allowed prefixes, required
 * Wi-Fi networks and TCP signalling flag.
 */
package com.zalletra.app

sealed class EntitySIPSettings {

    class Enabled(
            val host: String,
            val allowedPrefixes: List<String>?,
            val requiredWifis: List<String>?,
            val sipTcpSignalling: Boolean = false
    ) : EntitySIPSettings() {
        override fun toString() = "SIP[$host, [$requiredWifis], [$allowedPrefixes]]"
    }

    object Disabled : EntitySIPSettings() {
        override fun toString() = "SIP:Disabled"
    }

    /**
     * True for every Enabled instance.
     */
    val isEnabled get() = this != Disabled
}
