/*
 * Carries one call's details as nullable fields that Gson maps from the named JSON keys, so absent
 * keys become null.
 */
package com.zalletra.voip

import com.google.gson.annotations.SerializedName

data class VoipCallFlutter(
        @SerializedName(value = "contact") val contact: String?,
        @SerializedName(value = "incoming") val incoming: Boolean?,
        @SerializedName(value = "formattedNumber") val formattedNumber: String?,
        @SerializedName(value = "isMuted") val isMuted: Boolean?,
        @SerializedName(value = "callId") val callId: Int?,
      )
