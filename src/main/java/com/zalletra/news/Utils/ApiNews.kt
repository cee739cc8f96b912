/*
 * Sets up a Retrofit client for the news service and fetches every news item for a language filter
 * as an RxJava Single. The HTTP setup matches the flights client: basic logging under the tag
 * "News", a user-agent interceptor from the stored context, and 30-second connect and read
 * timeouts.
 */
package com.zalletra.news.Utils

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.news.Interfaces.NewsNetworkAPI
import com.zalletra.news.Objects.NewsObject
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiNews {
    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor(ApiNewsLogger("News")).apply { level = HttpLoggingInterceptor.Level.BASIC })
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(JSON(DateTimeFormatter.RFC_1123_DATE_TIME).gson))
        .client(okHttp)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl("https://services.newsfeed.example/")
        .build()

    fun getAllNewsByLang(languageFilter: String): Single<List<NewsObject?>> {
        // A new service proxy is built on every call, and the list's element type is nullable, so
        // callers have to handle null entries.
        return retrofit.create(NewsNetworkAPI::class.java).getAllNewsByLang(languageFilter)
    }
}
