/*
 * Retrofit endpoints that fetch a DynamicLinksDTO for online check-in or for a web view.
 */
package com.zalletra.guestuapi

import com.zalletra.api.DynamicLinksDTO
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface DynamicLinksInterface {

    /**
     * Every parameter is optional. Retrofit drops null query parameters, so a call with no
     * arguments sends no query string.
     */
    @GET("dynamic-links/check-in-online")
    fun getDynamicLinkOnlineCheckIn(
            @Query("EntityId") entityId: Int? = null,
            @Query("ReservationNumber") reservationNumber: String? = null,
            @Query("GuestLastName") lastName: String? = null
    ): Single<DynamicLinksDTO>

    @GET("dynamic-links/webview")
    fun getDynamicLinkWebView(
            @Query("EntityId") entityId: Int? = null,
            @Query("ViewId") viewId: String? = null,
            @Query("ChatUserId") chatUserId: String? = null,
            @Query("LanguageCode") languageCode: String? = null
    ): Single<DynamicLinksDTO>
}
