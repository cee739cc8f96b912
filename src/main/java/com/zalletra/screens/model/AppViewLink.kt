/*
 * Serializable value holding optional link contents, defaulting to null when omitted.
 */
package com.zalletra.screens.model

import java.io.Serializable

data class AppViewLink(val contents : String? = null) : Serializable
