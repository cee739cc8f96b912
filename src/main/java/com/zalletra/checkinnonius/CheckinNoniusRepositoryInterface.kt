/*
 * Declares the check-in contract the app codes against. Check-in, check-out, stay validation and
 * room verification return RxJava Completable, Single or Observable, while reset, saveCheckin and
 * the flag properties act at once. Check-in status comes out as CheckinNoniusState, either
 * NoCheckin or CheckedIn, through state and statusWithRoomCheck. Stay updates go through a shared
 * PublishSubject. Configuration is pushed in through refreshConfig and read back through config.
 */
package com.zalletra.checkinnonius

import android.content.Intent

import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.FileStore

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import org.threeten.bp.OffsetDateTime

interface CheckinNoniusRepositoryInterface {
    fun activateStayValidation(homeIntent: Intent)
    fun checkOut(): Completable
    /**
     * All three lookup arguments default to null, so a caller may pass any subset of them by name.
     */
    fun checkIn(reservation: String? = null, name: String? = null, room: String? = null): Single<CheckinNoniusRepository.CustomStayObject>
    fun checkStayCheckOut(homeIntentRef: Intent, reservationName: String? = null, newRoom: String? = null): Completable
    fun checkStayUpdates(reservationName: String? = null, newRoom: String? = null): Completable
    fun resetCR()
    /**
     * Unlike checkIn, this resolves straight to the CheckedIn state rather than to a
     * CustomStayObject.
     */
    fun preCheckInPestana(reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn>
    fun statusWithRoomCheck(): Observable<CheckinNoniusState>
    fun validateReservationWithBackend(reservationName: String?, roomNumber: String?): Single<CheckinNoniusRepository.CustomStayObject>
    fun fetchReservation(reservation: String?, name: String?): Single<List<HubAuthenticationResponse>>
    /**
     * Returns the CheckedIn state directly, not wrapped in a Single, so it runs on the caller's
     * thread.
     */
    fun saveCheckin(reservation: HubAuthenticationResponse, reservationData: CheckinNoniusRepository.CustomStayObject): CheckinNoniusState.CheckedIn
    /**
     * The dates, the reservation number and name and the backend reservation are required; every
     * other argument is nullable. The trailing comma after the last parameter lets new fields be
     * appended without editing the previous line.
     */
    fun saveValidatedUserAndCheckin(reservationId: Int?,
                                    guestTitle: String?,
                                    guestName: String?,
                                    roomNr: String?,
                                    arrivalDate: OffsetDateTime,
                                    checkoutDate: OffsetDateTime,
                                    reservationNumber: String,
                                    reservationName: String,
                                    noniusReservation: String,
                                    accountId: String?,
                                    numberOfGuests: Int?,
                                    canExpressCheckout: Boolean?,
                                    guestEmail: String?,
                                    guestLastName: String?,
                                    guestPhone: String?,
                                    loopkeyRoomPin: String?,
                                    loopkeyLockSerial: String?,
                                    loopKeyLockDigitalKey: String?,
    ): CheckinNoniusState.CheckedIn


    fun reset()

    fun refreshConfig(entityId: Int, entitySettings: EntitySettingsStatus.EntitySettings): Completable

    fun verifyRoom(): Single<CheckinNoniusState.CheckedIn>

    /**
     * Observable form of verifyRoom, so it may emit more than one CheckedIn value over time.
     */
    fun verifyRoomObs(): Observable<CheckinNoniusState.CheckedIn>

    val demoReservationId: String?

    val state: Observable<CheckinNoniusState>

    val checkinFieldsStore: FileStore<CheckinFieldsData>

    val hasRequirements: Observable<Boolean>

    val waitForRequirements: Completable

    /**
     * A plain Boolean read as a snapshot; observe state to follow changes.
     */
    val isCheckedIn: Boolean

    val isLoggedInWithPPG: Boolean

    /**
     * Being a PublishSubject, it lets any holder both emit and observe events, and subscribers get
     * only the events emitted after they subscribe.
     */
    val stayUpdateEventPublisher: PublishSubject<StayUpdateEvent>

    val config: NoniusCloudConfig
}
