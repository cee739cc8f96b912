/*
 * Holds the Pestana cloud config, the guest's login state and the conversion of reservations into
 * check-ins and cached rows. setConfig switches state between Disabled and Enabled. Every API
 * method reads the Enabled state at call time and throws IllegalArgumentException synchronously
 * when disabled, before any Single exists. Login state lives in a BehaviorSubject that init seeds
 * from an encrypted store. checkOut and updateLoginPestanaState then change it on one background
 * thread under a mutex. Check-ins are written through the Nonius repository, whose state stream is
 * combined with the login stream into loggedInOrCheckedInObs.
 */
package com.zalletra.checkinpestana

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.reflect.TypeToken
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.Bd.ReservationsRepository
import com.zalletra.checkinpestana.pestana.OnlineCheckInRequest
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationStatus
import com.zalletra.checkinpestana.pestana.SearchByConfirmationNumberRequest
import com.zalletra.serializeutils.EncryptedJSONFileStore
import com.zalletra.serializeutils.JSONFile
import com.prilero.androidkeystore.android.crypto.KeystoreCrypto
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Only the hour is replaced, so 03:15:30 becomes 12:15:30 on the same day. That time is then given
 * the device zone's offset in effect at that moment.
 */
fun LocalDateTime.parseDate(): OffsetDateTime = ZonedDateTime.of(
  withHour(12),
  ZoneId.systemDefault(),
)
    .toOffsetDateTime()

class CheckinPestanaRepository : CheckinPestanaRepositoryInterface, CoroutineScope, KoinComponent {

    // Maps hotel codes to entity names; the property below reads and writes this file
    // synchronously on every access.
    private val pesId2EntityNameCacheFile = JSONFile<Map<String, String>>(object : TypeToken<Map<String, String>>() {}.type, "pesId2EntityNameCache", JSON())
    // Persists only a LoggedIn value; any other login state is written as null.
    private val store = EncryptedJSONFileStore<LoginPestanaState.LoggedIn?>("checkin_pestana_store", object : TypeToken<LoginPestanaState.LoggedIn>() {}.type)
    // A single thread runs the store coroutines in the order they were launched.
    private val storeDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    // Keeps each store operation and its state push together as one unit while the coroutine waits
    // on the store.
    private val storeMutex = Mutex()

    // Starts Disabled, so every API call throws until setConfig receives a non-null config.
    override var state: PestanaRepositoryState = PestanaRepositoryState.Disabled

    // Each get hits the file and may throw IOException; null means nothing readable was stored.
    var pesId2EntityNameCache: Map<String, String>?
        @Throws(IOException::class)
        get() = pesId2EntityNameCacheFile.readSyncOrNull()
        set(value) { pesId2EntityNameCacheFile.writeSync(value) }

    override val active: Boolean
        get() = state is PestanaRepositoryState.Enabled

    // Reads the subject's current value, which stays NoLogin until the asynchronous restore in
    // init has emitted.
    override val loggedIn: Boolean
        get() = subject.value is LoginPestanaState.LoggedIn

    override val enabledStateOrNull: PestanaRepositoryState.Enabled?
        get() = state as? PestanaRepositoryState.Enabled

    // config and api are null whenever state is Disabled.
    private val config: PestanaCloudConfig?
        get() = (state as? PestanaRepositoryState.Enabled)?.config

    private val api: PestanaCloudApiClient?
        get() = (state as? PestanaRepositoryState.Enabled)?.api

    // An absent or empty "pestana_qa_api_url" falls back to the default host. A missing "PESID"
    // passes null to setConfig and so disables the repository.
    override fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable {

        return Completable.fromCallable {
            val apiUrl = if (settings.additionalConfigs["pestana_qa_api_url"].isNullOrEmpty()) "https://instaysvc.guestspectrum.com"
            else settings.additionalConfigs["pestana_qa_api_url"]!!
            setConfig(settings.additionalConfigs["PESID"]?.let {
                PestanaCloudConfig(it, apiUrl)
            })
        }

    }

    // An equal config leaves the existing Enabled instance and its api untouched, which relies on
    // PestanaCloudConfig equality. Null always disables.
    override fun setConfig(config: PestanaCloudConfig?) {
        if (config != null) {
            if (this.config != config) {
                Log.d(TAG, "NEW CONFIG: $config")
                this.state = PestanaRepositoryState.Enabled(config)
            }
        } else {
            this.state = PestanaRepositoryState.Disabled
        }
    }

    override val demoReservationId: String?
        get() = config?.demoReservationNumber

    // The default context for launch; checkOut and updateLoginPestanaState override it with
    // storeDispatcher.
    override val coroutineContext: CoroutineDispatcher = Dispatchers.Default

    override val stateObs: BehaviorSubject<LoginPestanaState>
        get() = subject

    // Created on first use, which already happens during construction when loggedInOrCheckedInObs
    // is built.
    private val subject by lazy {
        BehaviorSubject.createDefault<LoginPestanaState>(LoginPestanaState.NoLogin)
    }

    // Although inject is lazy, checkinStateObs reads checkInRepo.state during construction. The
    // Nonius repository must therefore be resolvable when this class is created.
    private val checkInRepo: CheckinNoniusRepositoryInterface by inject()
    private val reservationsRepo: ReservationsRepository by inject()

    override val checkinStateObs: Observable<CheckinNoniusState> = checkInRepo.state

    // Emits true if either the login or the Nonius check-in says so. combineLatest waits until
    // both sources have emitted once, and share lets all subscribers use one upstream
    // subscription.
    override val loggedInOrCheckedInObs: Observable<Boolean> = Observables.combineLatest(this.stateObs, checkInRepo.state) { login, checkin ->
        login is LoginPestanaState.LoggedIn || checkin is CheckinNoniusState.CheckedIn
    }.share()

    // When disabled this throws at the call site instead of returning an erroring Single; the same
    // holds for the three API methods below.
    override fun reservationStatus(reservation: String): Single<ReservationStatus> = enabledStateOrNull?.api?.reservationStatus(reservation)
            ?: throw IllegalArgumentException("$TAG is not Enabled!")

    // A response with null reservations is mapped to an empty list.
    override fun getPestanaReservations(pestanaID: String, membershipNumber: String, confirmationNumber: String?): Single<List<Reservation>> = enabledStateOrNull?.api?.getPestanaReservations(pestanaID, membershipNumber, confirmationNumber)
            ?.map { it.reservations.orEmpty() }
            ?: throw IllegalArgumentException("$TAG is not Enabled!")

    override fun pestanaLogin(credentials: PestanaLoginCredentials): Single<PestanaLoginResponse> = enabledStateOrNull?.api?.pestanaLogin(credentials.emailOrMembershipNumber, credentials.password)
            ?: throw IllegalArgumentException("$TAG is not Enabled!")

    override fun searchReservation(reservation: String, surname: String, hotelCode: String?): Single<Reservation> = enabledStateOrNull?.api?.searchInStayReservation(SearchByConfirmationNumberRequest(hotelCode, reservation, surname))
            ?: throw IllegalArgumentException("$TAG is not Enabled!")

    // The three checks at the top throw immediately. The !! and error calls inside map run only
    // after the API answers, so those failures arrive as the Single's error. The room number comes
    // from the server's response and may be null.
    override fun preCheckIn(reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn> {
        val state = enabledStateOrNull ?: throw IllegalArgumentException("$TAG is not Enabled!")
        val reservationNumber = data.reservationNumber ?: throw IllegalArgumentException("Missing Reservation Number")
        val guest = data.guest ?: throw IllegalArgumentException("Missing Guest data")
        return state.api.preCheckInReservation(
            OnlineCheckInRequest(
                state.config.hotel,
                reservationNumber,
                guest,
                data.comments,
                data.accompanyGuests
            )
        )
            .map {
                checkInRepo.saveValidatedUserAndCheckin(
                    null,
                    guest.title,
                    guest.name,
                    it.roomNumber?.toString(),
                    reservation.arrival!!.parseDate(),
                    reservation.departure!!.parseDate(),
                    reservationNumber,
                    guest.lastname!!,
                    reservation.internalId ?: error("Northwind Reservation internal ID is null!"),
                    "0",
                    null,
                    null,
                    null,
                    guest.lastname,
                    guest.phone,
                    null,
                    null,
                    null
                )
            }
    }

    // Synchronous, with no API call. It writes through the nonius instance passed in, not the
    // injected one. Unlike preCheckIn, it requires the reservation to carry its own room number.
    override fun checkIn(nonius: CheckinNoniusRepositoryInterface, reservation: Reservation): CheckinNoniusState.CheckedIn {
        enabledStateOrNull ?: throw IllegalArgumentException("$TAG is not Enabled!")
        val reservationNumber = reservation.confirmationNumber ?: throw IllegalArgumentException("Missing Reservation Number")
        val guest = reservation.guest ?: throw IllegalArgumentException("Missing Guest data")
        val roomNumber = reservation.roomNumber ?: throw IllegalArgumentException("Missing Room")

        return nonius.saveValidatedUserAndCheckin(
                null,
                guest.title,
                guest.name,
                roomNumber,
                reservation.arrival!!.parseDate(),
                reservation.departure!!.parseDate(),
                reservationNumber,
                guest.lastname!!,
                reservation.internalId ?: error("Northwind Reservation internal ID is null!"),
                "0",
                null,
                null,
                null,
                guest.lastname,
                guest.phone,
                null,
                null,
                null
            )
    }

    @Throws(IOException::class)
    override fun addReservationToCache(reservation: Reservation) {

        // An unknown hotel code and a missing cache file both end in this
        // IllegalArgumentException.
        val entityName = pesId2EntityNameCache?.get(reservation.hotelcode)
                ?: throw IllegalArgumentException("Hotel '${reservation.hotelcode}' not yet supported")

        // A reservation already cached under the same confirmation number is skipped silently; a
        // null number is checked as an empty string.
        if (reservationsRepo.checkIfReservationAlreadyExists(reservation.confirmationNumber.orEmpty())) {
            return
        }

        // The display name is trimmed. A first name alone gives "Ana" with no trailing space, and
        // with both names null it is empty.
        val rsv = com.zalletra.checkinpestana.Bd.Reservation(
                null,
                entityName,
                reservation.hotelcode,
                reservation.arrival!!.parseDate(),
                reservation.departure!!.parseDate(),
                reservation.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                reservation.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                reservation.confirmationNumber.orEmpty(),
                reservation.guest?.lastname,
                "${reservation.guest?.firstname.orEmpty()} ${reservation.guest?.lastname.orEmpty()}".trim(),
                reservation.roomTypeName,
                reservation.roomNumber,
                reservation.stage,
                reservation.rateDetails
        )

        reservationsRepo.put(rsv)
    }

    companion object {
        /**
         * Used in log lines and in the not-enabled exception messages.
         */
        private val TAG = CheckinPestanaRepository::class.java.simpleName
    }

    /**
     * The persisted login is cleared before NoLogin is pushed. This runs on a single background
     * thread, in call order, so subscribers get the state off the main thread.
     */
    override fun checkOut(): Job = launch(storeDispatcher) {
        storeMutex.withLock {
            store.clear().join()
            pushState(LoginPestanaState.NoLogin)
        }
    }

    // The reverse of checkOut's order: subscribers see the new state before the write finishes. A
    // non-LoggedIn state is stored as null, which removes the saved login.
    override fun updateLoginPestanaState(state: LoginPestanaState): Job = launch(storeDispatcher) {
        storeMutex.withLock {
            pushState(state)
            store.write(state as? LoginPestanaState.LoggedIn).join()
        }
    }

    // Emits on the caller's thread: the store thread from checkOut and updateLoginPestanaState,
    // the main thread from init.
    private fun pushState(state: LoginPestanaState) {
        subject.onNext(state)
    }

    // The read is asynchronous, so the subject holds NoLogin until it emits. A read or cast
    // failure is only logged.
    init {
        // Restores the persisted login state, falling back to NoLogin
        @Suppress("CheckResult")
        store.readMaybe()
                .cast(LoginPestanaState::class.java)
                .defaultIfEmpty(LoginPestanaState.NoLogin)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { pushState(it) }
                .subscribeErrors(TAG, "init")
    }

    val keystoreCrypto: KeystoreCrypto by inject()
}
