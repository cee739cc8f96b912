/*
 * Holds one airport record that Gson reads from or writes to JSON, where each @SerializedName key
 * matches its property name and the location is nested as a LocationDTO.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle null for any key the JSON omits.
 */
data class AirportDTO (

    @SerializedName("id")
    val id: Long?,

    @SerializedName("iata")
    val iata: String?,

    @SerializedName("icao")
    val icao: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("location")
    val location: LocationDTO?,

    @SerializedName("isDeleted")
    val isDeleted: Boolean?,

    @SerializedName("createdBy")
    val createdBy: Int?,

    @SerializedName("createdOn")
    val createdOn: String?,

    @SerializedName("updatedBy")
    val updatedBy: Int?,

    @SerializedName("updatedOn")
    val updatedOn: String?
)
