/*
 * Retrofit declarations of the Pestana web calls. Each one is a POST whose body is converted to
 * JSON and whose path is resolved against the client's base URL. Every method returns an RxJava
 * Single that emits one parsed response or an error, and the request is sent on subscription.
 */
package com.zalletra.checkinpestana.pestana

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface PestanaApiInterface {

    /**
     * This call shares its path with Membership_Login. The two differ only in the request and
     * reply types that are converted.
     */
    @POST("api/membership/login")
    fun PestanaLogin(@Body request: MembershipLoginRequest): Single<PestanaLoginResponse>

    @POST("api/membership/login")
    fun Membership_Login(@Body request: LoginMembershipRequest): Single<LoginMembershipResponse>

    @POST("api/membership/profile")
    fun Membership_GetMembershipProfile(@Body request: GetMembershipRequest): Single<GetMembershipResponse>

    @POST("api/reservation/search/number")
    fun Reservation_SearchReservationByConfirmationNumber(@Body request: SearchByConfirmationNumberRequest): Single<ReservationResponse>

    @POST("api/reservation/search/membership")
    fun Reservation_SearchReservationByMembershipNumber(@Body request: SearchByMembershipRequest): Single<ReservationResponse>

    @POST("api/reservation/status")
    fun Reservation_CheckReservationStatus(@Body request: CheckReservationStatusRequest): Single<CheckReservationStatusResponse>

    /**
     * The demo paths create and cancel test reservations. Creation replies with the same type as
     * both reservation searches.
     */
    @POST("api/demo/reservation/create")
    fun Demo_CreateTestReservation(@Body request: CreateTestReservationRequest): Single<ReservationResponse>

    @POST("api/demo/reservation/cancel")
    fun Demo_CancelTestReservation(@Body request: CancelTestReservationRequest): Single<CancelTestReservationResponse>

    @POST("api/checkin/online")
    fun CheckIn_OnlineCheckIn(@Body request: OnlineCheckInRequest): Single<OnlineCheckInResponse>
}
