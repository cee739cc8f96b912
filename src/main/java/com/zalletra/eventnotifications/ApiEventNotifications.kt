/*
 * Builds a Retrofit client for the event-notification endpoints and exposes two calls that return
 * RxJava Singles. The init block first assembles an OkHttp client with body logging, user-agent,
 * environment-header and bearer-token interceptors. It then builds Retrofit on that client, using
 * the server base URL from Koin, and creates the service. The auth token and base URL are read
 * once, during construction.
 */
package com.zalletra.eventnotifications

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.api.ApiApiInterface
import com.zalletra.api.EventNotificationDTO
import com.zalletra.api.EventNotificationUpdateDTO
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.guestuapi.EnvironmentHeadersInterceptor

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiEventNotifications : KoinComponent {
    private val okHttp: OkHttpClient
    private val retrofit: Retrofit
    private val service: ApiApiInterface

    init {

        // Application interceptors run in the order they are added. Because logging is first, the
        // logged requests do not show the headers that the later interceptors add.
        okHttp = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) { Log.d("EventNotifications", message) }
            }).apply { level = HttpLoggingInterceptor.Level.BODY })
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            .addInterceptor(EnvironmentHeadersInterceptor.fromContext(CFApp.storedContext))
            .addInterceptor(BearerAuth(get<Server>().authToken))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .client(okHttp)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(get<Server>().api)
            .build()

        service = retrofit.create(ApiApiInterface::class.java)
    }

    /**
     * Each Single is cold, so the request is sent only when it is subscribed.
     */
    fun getEventNotifications(userId: Long, processed: Boolean?): Single<List<EventNotificationDTO>>
        = service.EventNotifications_Get(userId, processed)

    fun postEventNotificationUpdate(identifier: Int, update: EventNotificationUpdateDTO)
            : Single<EventNotificationUpdateDTO>
        = service.EventNotififications_PostUpdate(identifier, update)
}
