/*
 * An OkHttp interceptor that answers any request whose full URL matches regex with a fixed 200
 * JSON body and makes no network call. All other requests continue down the chain unchanged.
 */
package com.zalletra.checkinpestana

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import kotlin.text.Regex

class FakeJSONResponse(
    val regex: Regex,
    private val body: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val uri = chain.request().url.toString()
        return if (regex.matches(uri))
            Response.Builder()
                .code(200)
                .message("OK")
                .request(chain.request())
                .body(
                    ResponseBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                        body
                    )
                )
                .protocol(Protocol.HTTP_1_1)
                .build()
        else
            chain.proceed(chain.request())
    }
}
