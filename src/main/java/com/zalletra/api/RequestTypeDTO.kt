/*
 * Models one request type for Gson JSON mapping; each field is nullable, so an absent key leaves
 * null.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

data class RequestTypeDTO(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("backgroundImage")
    val backgroundImage: String?
)
