/*
 * Stores reservations in an ObjectBox box and exposes them as Rx streams. Lookups by reservation
 * code back both the existence check and the per-code stream. refreshReservations asks the
 * check-in repository for each stored reservation's status, converts its dates to offset
 * date-times in the device zone, and writes back only the records that changed, in one batch.
 */
package com.zalletra.checkinpestana.Bd

import com.renleren.common.utils.Log
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import io.objectbox.Box
import io.reactivex.Completable
import io.reactivex.Observable
import kotlinx.coroutines.rx2.await
import org.threeten.bp.ZoneId

class ReservationsRepositoryImpl(val box: Box<Reservation>) : ReservationsRepository {

    override val observable: Observable<List<Reservation>>
    init {
        val query = box.query().build()
        // Built once, so every subscriber shares this query over all reservations.
        observable = query.observable()
    }

    override fun clear(): Completable {
        return Completable.fromAction { box.removeAll() }
    }

    override fun put(reservation: Reservation) {
        box.put(reservation)
    }

    override fun checkIfReservationAlreadyExists(reservationCode: String): Boolean {
        return box.query().equal(Reservation_.reservation_code, reservationCode).build().findFirst() != null
    }

    override fun getReservationByCode(reservationCode: String): Observable<Reservation> {
        // single() makes the stream error when no reservation, or more than one, has this code.
        return box.query().equal(Reservation_.reservation_code, reservationCode).build()
            .observable().map { it.single() }
    }

    override suspend fun refreshReservations(checkinRepository: CheckinPestanaRepositoryInterface) {
        val upReservations = mutableListOf<Reservation>()

        for (r in box.all) {
            // Errors are caught per reservation, so one failing status call is logged and the loop
            // moves on to the rest.
            try {
                val rs = checkinRepository.reservationStatus(r.reservation_code).await()
                if (rs != null) {
                    // Arrival and departure are dates, so each becomes midnight in the system
                    // default zone, with that zone's offset for that day.
                    val a = rs.arrival.atStartOfDay().atZone(ZoneId.systemDefault()).toOffsetDateTime()
                    val d = rs.departure.atStartOfDay().atZone(ZoneId.systemDefault()).toOffsetDateTime()
                    val onlineStart = rs.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime()
                    val onlineEnd = rs.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime()
                    val nr = r.copy(check_in_date = a, check_out_date = d, onlineCheckinStart = onlineStart, onlineCheckinEnd = onlineEnd, roomNumber = rs.roomNumber, stage = rs.stage)
                    // Compares by value against the stored copy, so a reservation whose status
                    // brought no change is not rewritten.
                    if (nr != r) {
                        upReservations += nr
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "refreshReservation $r error", e)
            }
        }

        // One batch write after all status calls; the list is empty when nothing changed.
        box.put(upReservations)
    }

    companion object {
        private val TAG = ReservationsRepositoryImpl::class.java.simpleName
    }
}
