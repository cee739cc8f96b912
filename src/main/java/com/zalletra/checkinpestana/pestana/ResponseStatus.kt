/*
 * Reply status with a code in cod and an optional text in desc.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class ResponseStatus(
        @SerializedName("cod")
        val cod: String,

        @SerializedName("desc")
        val desc: String?
)
