package com.zalletra.doorlock.dormakaba

import com.legic.mobile.sdk.api.types.LcConfirmationMethod

/**
 * What the LEGIC SDK is started and registered with: the mobile app id and technical user of the
 * LEGIC Connect account, the backend URL, and how a registration is confirmed. Without credentials
 * the fields stay at their empty defaults; sandbox tells whether a test account is meant.
 */
data class DormakabaRegistrationConfigs(
    val mobileAppId: Long = 0L,
    val techUser: String = "",
    val techPassword: String = "",
    val baseUrl: String? = null,
    val sandbox: Boolean = false,
    val lcConfirmationMethod: LcConfirmationMethod = LcConfirmationMethod.NONE
) {
    /** The backend the SDK talks to; blank counts as missing. */
    val serverUrl: String?
        get() = baseUrl?.trim()?.takeIf { it.isNotEmpty() }
}
