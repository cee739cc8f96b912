package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * The entity's membership configuration (see membership.MembershipSettings); absent keys read as
 * null.
 */
data class MembershipDTO(
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("iconUrl") val iconUrl: String?,
    @SerializedName("statusBarLogoPath") val statusBarLogoPath: String?
)
