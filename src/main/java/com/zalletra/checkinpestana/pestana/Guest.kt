/*
 * Holds a guest profile that Gson maps from JSON and that can be passed as Serializable, with two
 * derived display names.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Guest(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String?,
    @SerializedName("firstname")
    val firstname: String?,
    @SerializedName("lastname")
    val lastname: String?,
    @SerializedName("address")
    val address: Address?,
    @SerializedName("membershipnumber")
    val membershipnumber: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("identity")
    val identity: Identity?,
    @SerializedName("gender")
    val gender: String?
) : Serializable {
    /**
     * Trims the title and drops it when null or blank, drops null names, then joins the rest with
     * spaces; e.g. title " ", "Ana", null gives "Ana".
     */
    val nameWithTitle: String get() = listOfNotNull(
        title?.trim()?.takeIf { it.isNotEmpty() },
        firstname,
        lastname
    ).joinToString(" ")
    /**
     * The same join without the title; both names null give "".
     */
    val name: String get() = listOfNotNull(
        firstname,
        lastname
    ).joinToString(" ")
}
