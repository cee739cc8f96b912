/*
 * Models the VoIP setting as either an enabled configuration with account, transport, Wi-Fi and
 * prefix settings, or a disabled state with a reason. Enabled records when it was built and
 * renders itself as text in two formats, and isEnabled tells the two cases apart.
 */
package com.zalletra.voip

import org.threeten.bp.Instant

sealed class VoipConfig {

    data class Enabled(
            val domain: String? = null,
            val user: String? = null,
            val password: String? = null,
            val allowedPrefixes: List<String>? = null,
            val requiredWifis: List<String>? = null,
            val sipTcpTransport: Boolean? = false,
            val notificationToken: String? = null
    ) : VoipConfig() {

        /**
         * Stamped at construction; because it is declared in the body, the generated equals,
         * hashCode and copy ignore it.
         */
        var timestamp: Instant = Instant.now()
            private set

        override fun toString() : String {
            // A null transport flag prints Not set instead of TCP or UDP, and prefixes are
            // appended only when their list is non-null.
            if(sipTcpTransport != null){
                return "Enabled($user : $password @ $domain ${if (sipTcpTransport!!) "TCP" else "UDP"}" +
                        ", wifis=${requiredWifis}${allowedPrefixes?.joinToString()?.let { ", prefixes=$it" }.orEmpty()})"

            }
            return "Enabled($user : $password @ $domain Not set" +
                    ", wifis=${requiredWifis}${allowedPrefixes?.joinToString()?.let { ", prefixes=$it" }.orEmpty()})"
        }

        fun showConfig() : String {
            // The default flag is false, so only an explicit null gives the bare Enabled();
            // otherwise every field is listed.
            return if(sipTcpTransport != null){
                """Enabled(
                            domain=$domain,
                            user=$user,
                            password=$password,
                            sipTcpTransport=$sipTcpTransport,
                            wifis=$requiredWifis,
                            prefixes=${allowedPrefixes?.joinToString() ?: ""},
                            notificationToken=$notificationToken
                    )
                    """
            } else "Enabled()"

        }
    }

    data class Disabled(
            val description: String? = null
    ) : VoipConfig()

    /**
     * Any Enabled instance counts as enabled, even one built with all defaults.
     */
    fun isEnabled() : Boolean {
        return this !is Disabled
    }
}
