/*
 * Wraps a Retrofit service for the reservation API and exposes each call as an RxJava Single. The
 * HTTP client, the Retrofit instance and the service are each built lazily on first use, in that
 * chain, so the config is only read when the first request is made. The confirmation-number
 * search, the pre-check-in and the status check inspect the response status and throw
 * PestanaApiError for any code other than OK. The login and the membership search return the raw
 * response, so callers must check its status themselves.
 */
package com.zalletra.checkinpestana

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.zalletra.checkinpestana.pestana.CheckReservationStatusRequest
import com.zalletra.checkinpestana.pestana.Cod
import com.zalletra.checkinpestana.pestana.MembershipLoginRequest
import com.zalletra.checkinpestana.pestana.OnlineCheckInRequest
import com.zalletra.checkinpestana.pestana.OnlineCheckInResponse
import com.zalletra.checkinpestana.pestana.PestanaApiInterface
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationResponse
import com.zalletra.checkinpestana.pestana.ReservationStatus
import com.zalletra.checkinpestana.pestana.SearchByConfirmationNumberRequest
import com.zalletra.checkinpestana.pestana.SearchByMembershipRequest
import com.zalletra.common.UserAgentInterceptorRequest
import io.reactivex.Single
import io.swagger.client.auth.HttpBasicAuth
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PestanaCloudApiClient(val config: PestanaCloudConfig) {
    companion object {
        private val TAG = PestanaCloudApiClient::class.java.simpleName
    }

    /**
     * The auth interceptor is added before the logger, so logged requests carry the Authorization
     * header, which is why it is redacted there; read and connect time out after 30 seconds each.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(HttpBasicAuth(config.user, config.pass))
            .addInterceptor(
                HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        com.renleren.common.utils.Log.d(TAG, message)
                    }
                }).apply {
                    level = HttpLoggingInterceptor.Level.HEADERS
                    // Keep the basic auth credentials out of the log
                    redactHeader("Authorization")
                })
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.getStoredContext()))
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Gson uses ISO local date-time for LocalDateTime fields, and createAsync makes each Single
     * enqueue its call on OkHttp's own threads instead of blocking the subscriber.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(JSON(localDateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME).gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
    }

    private val service by lazy {
        retrofit.create(PestanaApiInterface::class.java)
    }

    /**
     * Whole seconds since the epoch, truncated, so 5999 ms gives "5".
     */
    private fun timestamp(): String = (System.currentTimeMillis() / 1000).toString()

    fun searchInStayReservation(request: SearchByConfirmationNumberRequest): Single<Reservation> {
        return service
                .Reservation_SearchReservationByConfirmationNumber(request).map {
                    // Built lazily so the request is only turned into a string on an error path.
                    val s by lazy { "SearchReservationByConfirmationNumber($request)" }
                    when {
                        // Checks run in order and the first match throws, so a non-OK status fails
                        // even with reservations present; exactly one reservation passes, and two
                        // give the "more than 1" error.
                        it.status.cod != Cod.OK.name -> throw PestanaApiError(s, it.status)
                        it.reservations == null -> throw PestanaApiError("$s / Reservations is null!", it.status)
                        it.reservations.isEmpty() -> throw PestanaApiError("$s / Reservations returned 0!", it.status)
                        it.reservations.size > 1 -> throw PestanaApiError("$s / Reservations contains more than 1!", it.status)
                        else -> it.reservations.single()
                    }
                }
    }

    fun preCheckInReservation(request: OnlineCheckInRequest): Single<OnlineCheckInResponse> {
        return service
                .CheckIn_OnlineCheckIn(request).map {
                    // Logged before the status check so failed responses are logged too.
                    Log.i(TAG, "PreCheckIn Request. Response status: ${it.status.cod}.")
                    if (it.status.cod != Cod.OK.name) throw PestanaApiError("preCheckInReservation", it.status)
                    it
                }
    }

    fun reservationStatus(number: String): Single<ReservationStatus> {
        return service
                .Reservation_CheckReservationStatus(CheckReservationStatusRequest(number = number))
                .map {
                    // A non-OK response whose desc contains BOOKING_NOT_FOUND gets that as its
                    // message so callers can tell it apart; a null desc falls through to the
                    // generic error.
                    if (it.status.cod == Cod.OK.name) it.reservationstatus
                    else {
                        if (it.status.desc?.contains("BOOKING_NOT_FOUND") == true) {
                            throw PestanaApiError("BOOKING_NOT_FOUND", it.status)
                        }
                        throw PestanaApiError("CheckReservationStatus", it.status)
                    }
                }
    }

    /**
     * No status check here, so a failed login arrives as a normal success value.
     */
    fun pestanaLogin(emailOrMembershipNumber: String, password: String): Single<PestanaLoginResponse> {
        return service.PestanaLogin(MembershipLoginRequest(emailOrMembershipNumber, password))
    }

    /**
     * Passing a confirmation number narrows the membership search; null leaves it out.
     */
    fun getPestanaReservations(pestanaID: String, membershipNumber: String, confirmationNumber: String? = null): Single<ReservationResponse> {
        return service.Reservation_SearchReservationByMembershipNumber(SearchByMembershipRequest(pestanaID, membershipNumber, confirmationNumber))
    }
}
