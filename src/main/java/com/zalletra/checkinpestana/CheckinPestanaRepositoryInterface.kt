/*
 * Contract bound to CheckinPestanaRepository in the Koin module. It covers config control,
 * login-state streams, Pestana API calls, the local reservation cache, check-in and check-out.
 */
package com.zalletra.checkinpestana

import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationStatus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import kotlinx.coroutines.Job

interface CheckinPestanaRepositoryInterface {
    /**
     * Writable, so callers can set it directly and skip setConfig's equality check.
     */
    var state: PestanaRepositoryState
    val demoReservationId: String?

    fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable
    fun setConfig(config: PestanaCloudConfig?)

    // region INFO
    val enabledStateOrNull: PestanaRepositoryState.Enabled?
    val active: Boolean
    // endregion

    val loggedIn: Boolean

    val loggedInOrCheckedInObs: Observable<Boolean>

    /**
     * Returns the launched Job, so callers can join it when they need the state to be persisted
     * first.
     */
    fun updateLoginPestanaState(state: LoginPestanaState): Job

    fun pestanaLogin(credentials: PestanaLoginCredentials): Single<PestanaLoginResponse>

    // region REPOSITORY
    val stateObs: Observable<LoginPestanaState>
    /**
     * Without a confirmation number, null is passed on to the API.
     */
    fun getPestanaReservations(pestanaID: String, membershipNumber: String, confirmationNumber: String? = null): Single<List<Reservation>>
    @Throws(IOException::class)
    fun addReservationToCache(reservation: Reservation): Unit

    // endregion

    fun searchReservation(reservation: String, surname: String, hotelCode: String? = null): Single<Reservation>
    fun reservationStatus(reservation: String): Single<ReservationStatus>

    // region Arrival
    val checkinStateObs: Observable<CheckinNoniusState>
    /**
     * Returns the checked-in state directly; preCheckIn below does the same through a Single after
     * a server call.
     */
    fun checkIn(nonius: CheckinNoniusRepositoryInterface, reservation: Reservation): CheckinNoniusState.CheckedIn
    fun preCheckIn(reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn>
    // endregion

    fun checkOut(): Job
}
