/*
 * Turns one reservation and its list position into a display row for the stays screen.
 */
package com.zalletra.stays

import com.zalletra.checkinpestana.Bd.Reservation

internal class ReservationRowMapper(
	private val stayState: Int,
	private val list: List<Reservation>,
	private val activity: StaysActivity
) : (Int, Reservation) -> StaysRowVM.ReservationRow
{
	// A new entity group starts at position 0 or when the entity name differs from the previous
	// entry, so names A, A, B give true, false, true; a null id throws here.
	override fun invoke(position: Int, reservation: Reservation)
		= StaysRowVM.ReservationRow(
			reservation.id!!,
			reservation.entityName,
			reservation.hotelCode,
			reservation.check_in_date,
			reservation.check_out_date,
			reservation.roomNumber,
			reservation.reservation_code,
			stayState,
			position == 0 || list[position].entityName != list[position-1].entityName,
			position == 0,
			if (reservation.canOnlineCheckin && reservation.hotelCode == activity.currentEntityPestanaId)
				reservation.onlineCheckinEnd
			else null,
			reservation.lastName
		)
}
