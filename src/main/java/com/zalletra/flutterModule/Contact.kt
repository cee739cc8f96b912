/*
 * Gson-mapped JSON entry with a numeric id, the contact value and two optional codes.
 */
package com.zalletra.flutterModule

import com.google.gson.annotations.SerializedName

data class Contact(
    @SerializedName("id")
    val id: Int,
    @SerializedName("contact")
    val contact: String?,
    @SerializedName("descriptionCode")
    val descriptionCode: String?,
    @SerializedName("refCode")
    val refCode: String?
)
