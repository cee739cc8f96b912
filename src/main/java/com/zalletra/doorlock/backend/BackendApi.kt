/*
 * Declares the Retrofit endpoints for door-lock setups and keys. Each call returns an RxJava
 * Single that emits one parsed response or an error. Setups and keys are created by POST and read
 * by id, and keys are deleted by id.
 */
package com.zalletra.doorlock.backend

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface BackendApi {

    @POST("doorlock/setup")
    fun createSetup(@Body body: SetupRequest): Single<SetupResponse>

    @GET("doorlock/setup/{id}")
    fun getSetup(@Path("id") id: String): Single<SetupResponse>

    @POST("doorlock/keys")
    fun createKey(@Body body: CreateKeyRequest): Single<KeyResponse>

    @GET("doorlock/keys/{id}")
    fun getKey(@Path("id") id: String): Single<KeyResponse>

    @DELETE("doorlock/keys/{id}")
    fun deleteKeySetup(@Path("id") id: String): Single<KeyResponse>

}
