/*
 * Holds one call-log entry whose fields Gson maps from the named JSON keys; unlike the call
 * record, every field is declared non-null.
 */
package com.zalletra.voip

import com.google.gson.annotations.SerializedName

data class VoipCallLog(
        @SerializedName(value = "displayContact") val displayContact: String,
        @SerializedName(value = "contactToCall") val contactToCall: String,
        @SerializedName(value = "callId") val callId: Int,
        @SerializedName(value = "missed") val missed: Boolean,
        @SerializedName(value = "incoming") val incoming: Boolean
)
