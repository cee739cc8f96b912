package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends "Authorization: Bearer <token>" with every request. The token can be replaced or cleared
 * while the interceptor is in use; with a null token requests go out without the header.
 */
class BearerAuth(@Volatile var token: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val current = token ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $current").build())
    }
}
