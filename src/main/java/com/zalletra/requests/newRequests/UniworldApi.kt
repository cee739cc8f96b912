/*
 * Builds a Retrofit client over OkHttp with a Gson parser for RFC 1123 dates, and exposes its
 * endpoints as RxJava Singles. The base URL is read once, while the instance is being constructed,
 * from the entity configuration, so construction can block the calling thread. Each public method
 * wraps its arguments in a request object and calls the generated service. Some methods then turn
 * an HTTP 400, or a state code in a successful body, into a typed error.
 */
package com.zalletra.requests.newRequests

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.app.EntityConfig
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class UniworldApi(remoteLogger: Boolean = false) {
    /**
     * Both branches log only request lines and response status; the flag only chooses Log.r over Log.d.
     */
    private val logger: HttpLoggingInterceptor = if (remoteLogger) {
        HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.r("Uniworld", message) }
        }).apply { level = HttpLoggingInterceptor.Level.BASIC }
    } else {
        HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) { Log.d("Uniworld", message) }
        }).apply { level = HttpLoggingInterceptor.Level.BASIC }
    }

    private val okHttp = OkHttpClient.Builder()
        .addInterceptor(logger)
        // Drops a "Content-Encoding: none" header from responses
        .addInterceptor {
            // Header values are matched exactly, so "gzip" or any other value passes through
            // untouched, and only the response is changed, never the request.
            it.proceed(it.request()).run {
                if (headers("Content-Encoding").any { it == "none" }) {
                    newBuilder().removeHeader("Content-Encoding").build()
                } else this
            }
        }
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Public so callers can read or write JSON the same way as the converter below, which uses
     * this same instance.
     */
    val gson: Gson = JSON(DateTimeFormatter.RFC_1123_DATE_TIME).gson

    /**
     * getUrl() runs here during construction, after okHttp and gson are set. createAsync makes
     * each call run on OkHttp's dispatcher threads rather than on the subscribing thread.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttp)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .baseUrl(getUrl())
        .build()

    private val service: NewRequestsNetworkAPI = retrofit.create(NewRequestsNetworkAPI::class.java)

    /** Base URL from the entity's "uniworld_url" setting, falling back to the default one. */
    private fun getUrl(): String {
        val duration = CFDuration(1, 13)
        // Waits for the first Loaded status, blocking this thread for up to the duration above. A
        // timeout or any other error is swallowed by onErrorComplete, which leaves loaded null and
        // so selects the default URL.
        val loaded = EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .timeout(duration.getLongValue(), duration.asTimeUnit)
            .onErrorResumeNext(Function<Throwable, SingleSource<EntityConfig.Status.Loaded>> { t ->
                Single.error(
                    if (t is TimeoutException) {
                        TimeoutException(t.message!!.replaceFirst("The source", "${EntityConfig.TAG}.blockingGet"))
                    } else t
                )
            })
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
        val urlSetting = loaded?.settings?.let { it.additionalConfigs["uniworld_url"] }
        // An empty setting counts as absent. A trailing slash is added when missing, which
        // Retrofit needs for a base URL with a path, so "host/api" becomes "host/api/" while
        // "host/api/" stays as it is.
        val baseUrl = (urlSetting as String?)?.takeIf { it.isNotEmpty() }?.run {
            takeIf { isNullOrEmpty() || endsWith("/") } ?: "$this/"
        }
        return baseUrl ?: "https://api.cruise-service.example:4443/api/"
    }

    fun getAccountId(tenant: String, filter: Filter): Single<AccountIdResponse> {
        return service.getAccountId(AccountIdRequest(tenant, filter))
            .onErrorResumeNext(Function<Throwable, SingleSource<AccountIdResponse>> {
                Single.error(
                    when {
                        // Only HTTP 400 is mapped to the not-found error; other status codes,
                        // timeouts and I/O errors reach the subscriber unchanged.
                        it is HttpException && it.code() == 400 -> StaysErrorAccountIdNotFound(it)
                        else -> it
                    }
                )
            })
    }

    fun bookExcursion(tenant: String, account_id: String, excursion_id: String, participants: Participants):
            Single<ExcursionResponse> {
        return service.bookExcursion(ExcursionRequest(tenant, account_id, excursion_id, participants))
            .flatMap {
                when {
                    // A body that parsed but whose state.acknowledged is 3 becomes an
                    // ExcursionError carrying state.description; any other value emits the
                    // response as is.
                    it.state.acknowledged == 3 -> Single.error(ExcursionError(it.state.description))
                    else -> Single.just(it)
                }
            }
    }

    fun orderProduct(tenant: String, account_id: String, outlet_id: String, product_id: String, price: String):
            Single<OrderProductResponse> {
        return service.orderProduct(OrderProductRequest(tenant, account_id, outlet_id, product_id, price))
            .flatMap {
                when {
                    // Same check as bookExcursion, and it also raises ExcursionError.
                    it.state.acknowledged == 3 -> Single.error(ExcursionError(it.state.description))
                    else -> Single.just(it)
                }
            }
    }

    /**
     * Errors pass through with no mapping.
     */
    fun listExcursions(tenant: String, start: String, end: String): Single<List<Excursion>> {
        return service.listExcursions(ListExcursionsRequest(tenant, start, end))
    }
}
