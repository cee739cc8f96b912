/*
 * Echoes the request fields plus an id, a deletion flag and timestamps kept as strings.
 */
package com.zalletra.guestassistant.api1

import java.io.Serializable

/**
 * Only id and the ids after mobileOS default to null; every other field must be passed, even as
 * null.
 */
data class RegisterTokenResponse(
    var id: Long? = null ,
    var isDeleted: Boolean?,
    var createdOn: String?,
    var updatedOn: String?,
    var token : String?,
    var mobileOS: String?,
    var applicationId: Long? = null,
    var chatUserId: Long? = null,
    var selectedLanguageId : Byte? = null,
    var accommodationId : Long? = null,
    var tripProfileId: Long? = null,
    var locationId: Long? = null
) : Serializable
