/*
 * Declares Retrofit POST endpoints for stay lookup, excursion listing, excursion booking and gift
 * orders. Each returns an RxJava Single that emits one parsed body or an error.
 */
package com.zalletra.requests.newRequests

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface NewRequestsNetworkAPI {

    /**
     * Retrofit resolves these relative paths against its base URL.
     */
    @POST("pms/stays/search")
    fun getAccountId(@Body request: AccountIdRequest): Single<AccountIdResponse>

    @POST("cru/excursions/list")
    fun listExcursions(@Body request: ListExcursionsRequest): Single<List<Excursion>>

    @POST("cru/excursions/book")
    fun bookExcursion(@Body request: ExcursionRequest): Single<ExcursionResponse>

    /**
     * Place an order
     */
    @POST("cru/gifts/order")
    fun orderProduct(@Body request: OrderProductRequest): Single<OrderProductResponse>
}
