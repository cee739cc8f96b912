/*
 * ApiClient for host that uses a fixed access token under the "deviceToken" scheme, plus extra
 * OkHttp interceptors.
 */
package com.zalletra.guestuapi

import io.swagger.client.ApiClient
import okhttp3.Interceptor

class DeviceApiClient(host: String, permanentAccessToken: String, vararg interceptors: Interceptor) : ApiClient(host) {
    init {
        addAuthorization("deviceToken", BearerAuth(permanentAccessToken))
        // Interceptors are added in the order passed.
        interceptors.forEach { okBuilder.addInterceptor(it) }
    }
}
