/*
 * A mutable address holder with four nullable fields, without Gson annotations.
 */
package com.zalletra.checkinpestana.pestana

data class AddressPestana(
    var addressline: String? = null,
    var postalcode: String? = null,
    var city: String? = null,
    var countrycode: String? = null,
)
