/*
 * Sends text messages to Google Chat through a Retrofit service that is created lazily. post
 * builds the payload, retries with a schedule of delays, drops the response body and runs on the
 * io scheduler.
 */
package com.zalletra.guest

import com.zalletra.app.AppObservables
import com.zalletra.app.retryWithInternet

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/** Google Chat webservice client */
class GChat {
    /**
     * Both lazy values are created on first use of service, which builds retrofit first.
     */
    val service : GChatService by lazy { retrofit.create(GChatService::class.java) }
    private val retrofit : Retrofit by lazy { retrofitInitializer() }

    interface GChatService {
        @POST("https://chat.googleapis.com/v1/spaces/SPACE_ID/messages?key=YOUR_API_KEY&token=YOUR_TOKEN")
        fun postGoogle(@Body body: GoogleChatPayload): Single<String>

        @POST("https://chat.googleapis.com/v1/spaces/TEST_SPACE_ID/messages?key=YOUR_API_KEY&token=YOUR_TEST_TOKEN")
        fun postGoogleTest(@Body body: GoogleChatPayload): Single<String>
    }

    /**
     * Posts a message on the default Google Chat Channel
     */
    private fun post(payload: GoogleChatPayload) = service.postGoogle(payload)

    /**
     * Posts a message on the default Google Chat Channel
     */
    fun post(text: String): Completable = post(GoogleChatPayload("${if (AppObservables.build.isGP) "*"+GuestHelper.get().displayDeviceId()+"*\n" else ""}$text"))
            .retryWithInternet("GChat", "post retry", TimeUnit.SECONDS, Flowable.fromIterable(listOf(10L, 10, 10, 10, 10, 10, 10, 10, 10).asIterable()))
            .ignoreElement().subscribeOn(Schedulers.io())

    data class GoogleChatPayload(val text:String)
}
