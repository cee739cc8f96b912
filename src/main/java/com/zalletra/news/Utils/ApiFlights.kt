/*
 * Builds a Retrofit client for the flights service and exposes one call that returns a
 * FlightsObject for a location as an RxJava Single. Requests pass through a logging interceptor
 * that writes basic request and response lines to the debug log under the tag "Flights", then a
 * user-agent interceptor built from the stored application context. Connect and read each time out
 * after 30 seconds.
 */
package com.zalletra.news.Utils

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.news.Interfaces.FlightsNetworkAPI
import com.zalletra.news.Objects.FlightsObject
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiFlights {
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor(ApiFlightsLogger("Flights")).apply { level = HttpLoggingInterceptor.Level.BASIC })
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Public, unlike the other members, and configured with the RFC 1123 date-time formatter
     * before being handed to the converter below.
     */
    val gson = JSON(DateTimeFormatter.RFC_1123_DATE_TIME).gson

    private val retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttp)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl("https://services.newsfeed.example/")
        .build()

    private val service: FlightsNetworkAPI = retrofit.create(FlightsNetworkAPI::class.java)

    fun getFlights(location: String): Single<FlightsObject> {
        return service.getFlights(location)
    }

}
