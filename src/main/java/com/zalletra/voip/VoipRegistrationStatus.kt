package com.zalletra.voip

import com.google.gson.annotations.SerializedName

/**
 * Why the phone could not register, sent to Flutter as JSON ("NoExtension", "NoNetwork" with the
 * required Wi-Fi names, or "error").
 */
data class VoipRegistrationStatus(
        @SerializedName(value = "status") val status: String,
        @SerializedName(value = "requiredWifi") val requiredWifi: String?
)
