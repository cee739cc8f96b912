/*
 * Retrofit endpoint that fetches every radio as one RxJava emission holding a list.
 */
package com.zalletra.radio.Interfaces

import com.zalletra.radio.Objects.RadiosObject
import io.reactivex.Single
import retrofit2.http.GET

interface RadiosNetworkAPI {

    @GET("api/radio/all/?key=YOUR_API_KEY")
    fun getRadios(): Single<MutableList<RadiosObject>>
}
