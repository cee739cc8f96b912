/*
 * Holds a device-token record as the server returns it from a lookup by id; every field is mutable
 * and nullable.
 */
package com.zalletra.guestassistant.api1

import java.io.Serializable

/**
 * Implements Serializable, and all its field types are serializable, so an instance can be passed
 * with Java serialization.
 */
data class GetTokenResponse(
    var id: Long?,
    var isDeleted: Boolean?,
    var createdOn: String?,
    var updatedOn: String?,
    var token: String?,
    var mobileOS: String?,
    var applicationId: Long?,
    var chatUserId: Long?,
    var selectedLanguageId: Long? = null,
    var accommodationId: Long?,
    var tripProfileId: Long?,
    var locationId: Long?,
    var type: String? = null,
    var title: String? = null,
    var status: Long?,
    var traceId: String? = null
) : Serializable
