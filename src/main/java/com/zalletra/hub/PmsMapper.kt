/*
 * Pairs nullable external and booking strings, nested as the mapper of HubAuthenticationResponse.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsMapper(
    var external: String? = null,
    var booking: String? = null,
) : Serializable
