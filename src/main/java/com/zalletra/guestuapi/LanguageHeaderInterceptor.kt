package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the app's current language as Accept-Language. The code is asked for on every request;
 * while it is null the request goes out unchanged.
 */
class LanguageHeaderInterceptor(private val languageCode: () -> String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val code = languageCode() ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", code).build())
    }
}
