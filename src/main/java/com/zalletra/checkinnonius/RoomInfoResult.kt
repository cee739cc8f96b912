/*
 * Gson maps JSON keys onto these properties through @SerializedName, so names like checkInDate can
 * differ from keys like checkin_date.
 */
package com.zalletra.checkinnonius

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so keys absent from the JSON stay null.
 */
data class RoomInfoResult (

	@SerializedName("room")var room : String? = null,
	@SerializedName("guest_name")var guestName : String? = null,
	@SerializedName("reservation_nr")var reservationNr : String? = null,
	@SerializedName("guest_language")var guestLanguage : String? = null,
	@SerializedName("guest_title")var guestTitle : String? = null,
	@SerializedName("arrival_date")var arrivalDate : String? = null,
	@SerializedName("checkin_date")var checkInDate : String? = null,
	@SerializedName("departure_date")var departureDate : String? = null,
	@SerializedName("tv_rights")var tvRights : String? = null
)
