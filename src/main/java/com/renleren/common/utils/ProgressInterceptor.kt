/*
 * Wraps response bodies in ProgressResponseBody so the listener can follow bytes read against the
 * Content-Length header. getHttpClient installs it as a network interceptor, so each redirect hop
 * passes through it.
 */
package com.renleren.common.utils

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.headersContentLength

internal class ProgressInterceptor (private val progressListener: ProgressListener): Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (!response.isRedirect && response.body?.contentType()?.type != "text") {
            val responseBody = ProgressResponseBody(response.body!!, response.headersContentLength(), progressListener)
            response = response.newBuilder()
                    .body(responseBody)
                    .build()
        }
        return response
    }
}
