/*
 * Identity document details read by Gson, with dates kept as raw strings; every field is declared
 * non-null, yet Gson can leave a missing key null.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Identity(
    @SerializedName("type")  val type:   String,
    @SerializedName("number") val number: String,
    @SerializedName("issuer") val issuer: String,
    @SerializedName("expirydate") val expiryDate: String,
    @SerializedName("nationality") val nationality: Nationality,
    @SerializedName("birthdate") val birthdate: String,
) : Serializable {
}
