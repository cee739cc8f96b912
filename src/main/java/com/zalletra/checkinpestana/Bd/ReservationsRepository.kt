/*
 * Contract for a reservation store that exposes its whole list as an observable stream, is
 * refilled from a check-in repository inside a coroutine, and answers lookups by reservation code.
 */
package com.zalletra.checkinpestana.Bd

import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import io.reactivex.Completable
import io.reactivex.Observable

interface ReservationsRepository {
    val observable: Observable<List<Reservation>>

    suspend fun refreshReservations(checkinRepository: CheckinPestanaRepositoryInterface)

    fun getReservationByCode(reservationCode : String): Observable<Reservation>

    fun checkIfReservationAlreadyExists(reservationCode: String): Boolean

    fun clear(): Completable

    fun put(reservation: Reservation)
}
