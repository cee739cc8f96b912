/*
 * Declares the Retrofit endpoints for the device-token resource. A token is created with a POST,
 * then read, updated or deleted by its id in the path. Each call returns an RxJava Single that
 * emits one reply or an error.
 */
package com.zalletra.guestassistant.api1

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface RegisterTokenNetworkAPI {

    @POST("push-notifications/device-token")
    @Headers("Content-Type: application/json")
    fun createToken(
        @Body userData: RegisterTokenRequest
    ): Single<RegisterTokenResponse>

    @GET("push-notifications/device-token/{id}")
    fun getTokenInfo(
        @Path("id") id: Long?
    ): Single<GetTokenResponse>

    /**
     * The Single models no reply body and reports only success or failure.
     */
    @DELETE("push-notifications/device-token/{id}")
    fun unregisterToken(
        @Path("id") id: Long?
    ): Single<Unit>

    @PATCH("push-notifications/device-token/{id}")
    @Headers("Content-Type: application/json")
    fun updateToken(
        @Path("id") id: Long?,
        @Body userData: RegisterTokenRequest
    ): Single<RegisterTokenResponse>


}
