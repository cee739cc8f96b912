/*
 * Carries a token, mobile OS and optional ids, all nullable.
 */
package com.zalletra.guestassistant.api1

import java.io.Serializable

/**
 * token and mobileOS lack defaults, so callers must pass them, even as null.
 */
data class RegisterTokenRequest(
    var token: String?,
    var mobileOS: String?,
    var applicationId: Long? = null,
    var chatUserId: Long? = null,
    var selectedLanguageId : Byte? = null,
    var accommodationId : Long? = null,
    var tripProfileId: Long? = null,
    var locationId: Long? = null
) : Serializable
