package com.zalletra.deeplink

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The leading slash makes these paths start at the host root, dropping any path in the base URL.
 */
interface LinkEndpoints {

    /** Get the payload from the deeplink code */
    @GET("/deeplink/api/link/{code}")
    fun getQRInfo(@Path("code") code: String) : Single<DeeplinkResponse>

}
