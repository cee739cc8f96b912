/*
 * Builds one OkHttp client and one Retrofit instance when the object is constructed, pulling the
 * Server and two header interceptors from Koin, so Koin must already be started. Retrofit service
 * interfaces are made from that shared instance; pushTokens is created on first read and reused
 * after that.
 */
package com.zalletra.guestassistant.api1

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.guestuapi.EnvironmentHeadersInterceptor
import com.zalletra.guestuapi.LanguageHeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The REST guest API (the server's api address), authorised with the app's device token. Server
 * and interceptors come from Koin when the client is built.
 */
class ApiV2Client : KoinComponent {

    /**
     * Interceptors run in the order they are added, so the body logger sees each request before
     * the user-agent, environment, language and bearer interceptors add to it.
     */
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.d(TAG, message) }
        }).apply { level = HttpLoggingInterceptor.Level.BODY })
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .addInterceptor(get<EnvironmentHeadersInterceptor>())
        .addInterceptor(get<LanguageHeaderInterceptor>())
        .addInterceptor(BearerAuth(get<Server>().authToken))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * createAsync makes each call run on OkHttp's own threads, so subscribing does not block the
     * caller's thread.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .client(okHttp)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(get<Server>().api)
        .build()

    val pushTokens: RegisterTokenNetworkAPI by lazy { retrofit.create(RegisterTokenNetworkAPI::class.java) }

    companion object {
        private val TAG = ApiV2Client::class.java.simpleName
    }
}
