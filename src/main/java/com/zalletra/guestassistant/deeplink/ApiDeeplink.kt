package com.zalletra.guestassistant.deeplink

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.deeplink.DeeplinkHelper
import com.zalletra.deeplink.DeeplinkResponse
import com.zalletra.deeplink.LinkEndpoints
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reads what a restaurant's QR / deep link code stands for (tenant and payload). The codes are
 * answered by the host of the links themselves (the server's restaurant deep link format).
 */
class ApiDeeplink {

    private val service: LinkEndpoints by lazy {
        val okHttp = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) { Log.d(TAG, message) }
            }).apply { level = HttpLoggingInterceptor.Level.BODY })
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        // The format holds a {{CODE}} placeholder; only its scheme, host and port are kept.
        val linkUrl = DeeplinkHelper.restaurantDeeplinkFormat.replace("{{CODE}}", "code", true).toHttpUrl()
        val baseUrl = linkUrl.newBuilder().encodedPath("/").query(null).fragment(null).build()

        Retrofit.Builder()
            .client(okHttp)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(LinkEndpoints::class.java)
    }

    fun getInfoFromCode(code: String): Single<DeeplinkResponse> = service.getQRInfo(code)

    companion object {
        private val TAG = ApiDeeplink::class.java.simpleName
    }
}
