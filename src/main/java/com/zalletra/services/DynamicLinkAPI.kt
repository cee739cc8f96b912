/*
 * Builds a Retrofit client for the dynamic-link web-view endpoint and returns each result as an
 * RxJava Single. The OkHttp client, Gson instance and Retrofit service are each created lazily on
 * first use. They form a chain: client, then Retrofit with Gson conversion, then the
 * DynamicLinksInterface proxy. Values read while building, such as the base URL and auth token,
 * stay fixed for that instance afterwards.
 */
package com.zalletra.services

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.api.DynamicLinksDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.guestuapi.DynamicLinksInterface
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class DynamicLinkAPI : KoinComponent {
    companion object {
        /**
         * Shared across instances; a new value applies only to instances whose Retrofit service
         * has not been built yet.
         */
        var server: String = AppObservables.build.server.api
    }

    private val client by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        Log.d("DynamicLink webView", message)
                    }
                }).apply { level = HttpLoggingInterceptor.Level.BODY })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .addInterceptor(BearerAuth(get<Server>().authToken))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build()
    }

    val gson: Gson by lazy { JSON().gson }

    private val dynamicLinkApiClient: DynamicLinksInterface by lazy {
        Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .baseUrl(server)
                .build()
                .create(DynamicLinksInterface::class.java)
    }

    /**
     * Delegates straight to the Retrofit interface; the request is made when the returned Single
     * is subscribed.
     */
    fun getDynamicLinkWebView(entityId: Int, viewId: String, chatUserId: String, languageCode: String): Single<DynamicLinksDTO> = dynamicLinkApiClient.getDynamicLinkWebView(entityId, viewId, chatUserId, languageCode)

}
