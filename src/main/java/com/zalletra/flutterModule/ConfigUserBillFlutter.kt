/*
 * Gson-mapped JSON naming a room, chat user, guest account and token; only chatUserId is
 * non-nullable.
 */
package com.zalletra.flutterModule

import com.google.gson.annotations.SerializedName

data class ConfigUserBillFlutter(
    @SerializedName("room")
    val room: String?,
    @SerializedName("chatUserId")
    val chatUserId: Long,
    @SerializedName("guestAccountId")
    val guestAccountId: String?,
    @SerializedName("token")
    val token: String?
)
