/*
 * ApiClient for host that authenticates through the OAuth password flow from createOAuth under the
 * "oauth2" scheme, then appends the given interceptors in order.
 */
package com.zalletra.guestuapi

import io.swagger.client.ApiClient
import okhttp3.Interceptor

class OAuthDeviceApiClient(host: String,
                       authHost: String,
                       username: String,
                       password: String,
                       tokenUsername: String,
                       tokenPassword: String,
                       vararg interceptors: Interceptor) : ApiClient(host) {
    init {
        // The argument order differs from this constructor: the token-client credentials come
        // before the user's.
        addAuthorization("oauth2", createOAuth(authHost, tokenUsername, tokenPassword, username, password))
        interceptors.forEach { okBuilder.addInterceptor(it) }
    }
}
