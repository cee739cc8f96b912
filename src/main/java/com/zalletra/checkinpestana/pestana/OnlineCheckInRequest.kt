/*
 * Body of the online check-in call: Gson writes each property under its lowercase JSON key, and
 * the comments and accompanying guests may be null.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class OnlineCheckInRequest(
    @field:SerializedName("hotel")
    val hotel: String,

    @field:SerializedName("number")
    val number: String,

    @field:SerializedName("guest")
    val guest: Guest,

    @field:SerializedName("comments")
    val comments: String?,

    @field:SerializedName("accompanyguests")
    val accompanyGuests: List<Guest>?
)
