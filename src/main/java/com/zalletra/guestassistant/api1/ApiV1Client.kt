package com.zalletra.guestassistant.api1

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.common.UserAgentInterceptorRequest
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The first-generation guest API: one address (the server's appUserStuff) whose action and
 * arguments travel as query parameters, built by [ParamBuilder].
 *
 * @param appId the current application id, asked for on each call that needs it.
 */
class ApiV1Client(baseUrl: String, val appId: () -> Long?) {

    interface Service {
        @GET(".")
        fun get(@QueryMap params: Map<String, String>): Single<ResponseBody>

        @POST(".")
        fun post(@QueryMap params: Map<String, String>, @Body body: Any): Single<ResponseBody>
    }

    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.d(TAG, message) }
        }).apply { level = HttpLoggingInterceptor.Level.BODY })
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val service: Service = Retrofit.Builder()
        .client(okHttp)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .addConverterFactory(GsonConverterFactory.create())
        // Retrofit needs the base address to end in a slash.
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .build()
        .create(Service::class.java)

    /**
     * Sends the parameters (and the body, when there is one) and answers the response's text.
     */
    fun call(params: ParamBuilder): Single<String> {
        val body = params.body
        val call = if (body == null) service.get(params.params) else service.post(params.params, body)
        return call.map { it.use { response -> response.string() } }
    }

    companion object {
        private val TAG = ApiV1Client::class.java.simpleName
    }
}
