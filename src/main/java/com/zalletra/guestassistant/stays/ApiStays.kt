/*
 * Builds a Retrofit client for ApiApiInterface and exposes two calls that update and fetch a chat
 * user's stay history record. The constructor builds an OkHttp client that logs full bodies and
 * adds user-agent, environment and bearer-token headers. It then points Retrofit at the server's
 * api base URL. The token and base URL are read from the Koin-provided Server once, when the
 * instance is constructed.
 */
package com.zalletra.guestassistant.stays

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.api.ApiApiInterface
import com.zalletra.api.ChatUserHistoryRecordDTO
import com.zalletra.api.ChatUserHistoryRecordDTOSimple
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

class ApiStays(): KoinComponent {

    private val okHttp: OkHttpClient
    private val retrofit: Retrofit
    private val service: ApiApiInterface

    init {

        // Application interceptors run in the order added, so the logger sees each request before
        // the user-agent, environment and auth headers are attached by the later interceptors.
        okHttp = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        Log.d("Stays", message)
                    }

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


    fun updateStay(chatUserId: Long, stayId: Long?, userHistoryRecord: ChatUserHistoryRecordDTOSimple): Single<ChatUserHistoryRecordDTO> {
        // A null stayId is passed straight through to the service call.
        return service.EndUsers_UpdateUserStay(chatUserId, stayId, userHistoryRecord)
    }

    fun getEndUserData(chatUserId: Long, stayId: Long?): Single<ChatUserHistoryRecordDTO> {
       return service.EndUsers_GetEndUserSessionData(chatUserId, stayId)
    }

}
