/*
 * Serializable result of a deeplink code lookup: code, url, tenant and payload.
 */
package com.zalletra.deeplink

import java.io.Serializable

data class DeeplinkResponse(var code: String,
                            var url: String,
                            var tenant: Tenant,
                            var payload: String) : Serializable
