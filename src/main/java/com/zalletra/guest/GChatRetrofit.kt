package com.zalletra.guest

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.common.UserAgentInterceptorRequest
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the Google Chat webservice. The service methods carry absolute URLs, so the base
 * URL only has to be valid. Bodies are sent as JSON; a String response is handed over as the raw
 * body text.
 */
internal fun retrofitInitializer(): Retrofit {
    val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("GChat", message) })
    logging.level = HttpLoggingInterceptor.Level.BASIC

    val okHttp = OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    return Retrofit.Builder()
            .baseUrl("https://chat.googleapis.com/")
            .client(okHttp)
            .addConverterFactory(object : Converter.Factory() {
                override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
                        if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
            })
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
