/*
 * Creates an authenticated Retrofit service for the express-checkout endpoint and forwards
 * checkout lookups to it. The client, the Retrofit instance and the service are lazy and chained,
 * so nothing is built or injected until getCheckout first runs.
 */
package com.zalletra.bill.api

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.BearerAuth
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiCheckout : KoinComponent {

    private val clientWithAccessToken: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(
                        object : HttpLoggingInterceptor.Logger {
                            override fun log(message: String) {
                                Log.d("Bill", message)
                            }
                        }
                ).apply {
                    // BODY level logs full headers and bodies of every request and response under
                    // the Bill tag.
                    level = HttpLoggingInterceptor.Level.BODY
                })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .addInterceptor(BearerAuth(get<UserRepositoryInterface>().userObservable
                        .map { it.accessToken.orEmpty() }.blockingFirst()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
    }

    private val retrofitWithAccessToken: Retrofit by lazy {
        Retrofit.Builder()
                // Use Gson to parse the responses
                .addConverterFactory(GsonConverterFactory.create(
                        JSON(localDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME).gson)
                )
                .client(clientWithAccessToken)
                // Support Rx & Observables
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                // The base server
                .baseUrl(get<Server>().api)
                .build()
    }

    private val serviceWithAccessToken: CheckoutNetworkAPI by lazy { retrofitWithAccessToken.create(CheckoutNetworkAPI::class.java) }

    /**
     * Returns a Single that sends the request only when subscribed.
     */
    fun getCheckout(id: Long, entityId: Long?) = serviceWithAccessToken.getCheckout(id, entityId)

}
