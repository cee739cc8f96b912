/*
 * Body for orderProduct, naming the tenant, account, outlet and product.
 */
package com.zalletra.requests.newRequests

import com.google.gson.annotations.SerializedName

data class OrderProductRequest(
    @SerializedName("tenant") val tenant: String,
    @SerializedName("account_id") val account_id: String,
    @SerializedName("outlet_id") val outlet_id: String,
    @SerializedName("product_id") val product_id: String,
    @SerializedName("price") val price: String
)
