/*
 * An entity as the server sends it: its id and its name.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so absent keys read as null.
 */
data class EntityDTO(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
)
