/*
 * Retrofit declaration of the express-checkout GET, where a null entityId leaves out the EntityId
 * query parameter.
 */
package com.zalletra.bill.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface CheckoutNetworkAPI {

    @GET("in-stay/express-checkout")
    fun getCheckout(@Query("Id") id: Long,
                    @Query("EntityId") entityId: Long?): Single<CheckoutResponse>

}
