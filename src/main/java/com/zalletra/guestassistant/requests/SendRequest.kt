/*
 * Holds the payload for sending a new request and validates it on construction. Any failed check
 * throws IllegalStateException. locationId and tripProfileId must be null.
 */
package com.zalletra.guestassistant.requests

data class SendRequest(val applicationId: Long,
                       val entityId: Long,
                       val type: Long,
                       val userId: Long,
                       var locationId: Int?,
                       var tripProfileId: Int?,
                       val requestInformation: Map<String, String>,
                       var contentType: Int? = null,
                       var contentId: Long? = null) {
    init {
        check(applicationId > 0)
        check(entityId > 0)
        check(userId > 0)
        check(locationId == null)
        check(tripProfileId == null)
        check(type > 0)
        checkNotNull(requestInformation)
        // Both content fields are cleared when contentId is null or 0, or contentType is 0. For
        // example, contentId 7 with contentType 0 ends with both null.
        if (contentId == null || contentId == 0L || contentType != null && contentType == 0) {
            contentId = null
            contentType = null
        }
    }
}
