/*
 * Builds an HTTP client, a Gson instance and a Retrofit service for the radio API in each new
 * instance, then exposes the radio list as a Single. The init block must keep its order: the
 * client comes first, then Gson, then Retrofit, which uses both, then the service created from
 * Retrofit. Every request carries the logging and user-agent interceptors.
 */
package com.zalletra.radio.Apis

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.radio.Interfaces.RadiosNetworkAPI
import com.zalletra.radio.Objects.RadiosObject
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiRadio {

    //OKHTTP - Retrofit
    private val okHttp: OkHttpClient
    /**
     * Public, and built with RFC 1123 date-time formatting; it is the same instance the Retrofit
     * converter uses to parse responses.
     */
    val gson: Gson
    private val retrofit: Retrofit
    private val service: RadiosNetworkAPI

    init {
        //Logging
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("Radios", message) })
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC

        // Interceptors run in the order added, and a request fails after 30 seconds waiting to
        // connect or to read.
        okHttp = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

        //JSON
        gson = JSON(DateTimeFormatter.RFC_1123_DATE_TIME).gson

        //Retrofit
        retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttp)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .baseUrl("https://radio-api.example/")
                .build()

        // Retrofit generates the interface implementation; because of createAsync, the returned
        // Singles run calls on the OkHttp dispatcher rather than on the subscribing thread.
        service = retrofit.create(RadiosNetworkAPI::class.java)
    }

    /**
     * The map only widens the element type to List, passing each emitted list through unchanged.
     */
    fun getRadios(): Single<List<RadiosObject>> {
        return service.getRadios().map<List<RadiosObject>> { it }
    }
}
