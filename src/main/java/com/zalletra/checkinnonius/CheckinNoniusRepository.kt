/*
 * Keeps the guest's check-in state as an Rx stream and drives it from stay authentication calls to
 * a remote backend. The init block feeds the state subject from the user repository, so user
 * changes emitted by userRepo decide between CheckedIn and NoCheckin. The validation methods
 * authenticate through the current api client, match the returned stay against the guest's input,
 * and write a copied User back through saveValidatedUserAndCheckin. refreshConfig replaces the
 * config and client built from entity settings. activateStayValidation or the hub-only check
 * methods watch the stay afterwards and call checkoutCR, which clears the stored user's
 * reservation fields.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.doOnCompleteUI
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeLogs
import com.renleren.common.utils.Log
import com.google.gson.reflect.TypeToken
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.FlutterStateManager
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.guestassistant.CheckoutRequestState
import com.zalletra.guestassistant.CheckoutStatus
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.JSONFileStore
import io.reactivex.Completable
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoField
import com.zalletra.guestassistant.user.User

/**
 * Koin resolves userRepo and pestanaRepo. The init block reads userRepo, so that dependency is
 * resolved when the object is built. As a CoroutineScope the class runs on Dispatchers.Default.
 */
class CheckinNoniusRepository : CheckinNoniusRepositoryInterface, CoroutineScope, KoinComponent {

    /**
     * Holds the stays that one authentication returned, together with the inputs that produced
     * them, so saveCheckin can later build a check-in from the stay the guest picks.
     * reservationNumber is the guest's entry and backendReservationNumber is the value actually
     * sent; they differ when obtainReservationNumberForBackend maps the number.
     */
    data class CustomStayObject(
        val stays: List<HubAuthenticationResponse>? = null,
        val reservationName: String? = null,
        val reservationNumber: String? = null,
        val backendReservationNumber: String? = null,
        val roomNumber: String? = null
    )

    companion object {
        private val TAG: String = CheckinNoniusRepository::class.java.simpleName
    }

    private val userRepo: UserRepositoryInterface by inject()
    private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
    /**
     * Set by activateStayValidation, which disposes and replaces it on each call so that only one
     * state watcher runs at a time.
     */
    var stayValidationDisposable: Disposable? = null
    /**
     * Holds the timer for the current stay. cancelCheckoutScheduler cancels it and sets it to
     * null, and initStayValidationCheckoutScheduler cancels the old timer before it creates a new
     * one.
     */
    var stayValidationCheckoutTimer: Timer? = null

    /**
     * Changed only by refreshConfig. The private setter keeps it replaced together with api.
     */
    override var config: NoniusCloudConfig = NoniusCloudConfig()
        private set
    /**
     * Rebuilt by refreshConfig whenever the config changes. The authentication methods use
     * whichever client is current when they are called, not when their result is subscribed.
     */
    private var api = NoniusCloudApiClient()
    /**
     * JSON-backed store keyed by the class's canonical name. reset and resetCR clear it after they
     * start a checkout.
     */
    override val checkinFieldsStore: JSONFileStore<CheckinFieldsData> =
            JSONFileStore(CheckinFieldsData::class.java.canonicalName!!, object : TypeToken<CheckinFieldsData>() {}.type)

    override val coroutineContext = Dispatchers.Default

    /**
     * A BehaviorSubject, so late subscribers get the latest state at once. Values reach it through
     * pushState, which the init block drives from user updates.
     */
    val subject: BehaviorSubject<CheckinNoniusState> by lazy { BehaviorSubject.create<CheckinNoniusState>() }
    override val state: Observable<CheckinNoniusState> by lazy { subject }

    /**
     * The periodic validation task reads this with blockingFirst and does nothing on a tick where
     * it gives false.
     */
    private val appIsInForeground: Observable<Boolean> by lazy { CheckinNoniusRepositoryAppIsInForeground() }

    /**
     * Error handlers read this with blockingFirst so that a guest whose stored user is already
     * pre-check-in validated is not checked out by a failed call.
     */
    private fun isPreCheckinValidated(): Observable<Boolean> = userRepo.userObservable
        .map { it.isPreCheckinValidated }

    /**
     * Builds a NoniusCloudConfig from the entity settings and installs a new api client only when
     * it differs from the current config by !=. Repeated refreshes with the same settings
     * therefore keep the existing client. All the work is synchronous, so the returned Completable
     * is already complete.
     */
    override fun refreshConfig(entityId: Int, entitySettings: EntitySettingsStatus.EntitySettings): Completable {
        // A missing or blank backendNonius value falls back to a fixed default URL.
        val url: String = entitySettings.appConfig.backendNonius?.trim()?.takeIf { it.isNotEmpty() } ?: "https://madison.cloud.noniussoftware.com"

        // The snake_case key wins over the camelCase one. Entries are split on commas and
        // trimmed, so "a, b" yields "b".
        val requiresWiFi: List<String>? = (entitySettings.additionalConfigs["backend_nonius_requires_wifi"]
                ?: entitySettings.additionalConfigs["backendNoniusRequiresWiFi"])
                ?.trim()?.takeIf { it.isNotEmpty() }
                ?.split(",")?.map { it.trim() }

        // Only the presence of the key counts: a value of "false" still turns room authentication
        // on. The hub flag below follows the same rule.
        val authenticateWithRoom: Boolean = entitySettings.additionalConfigs.containsKey("authenticate_with_room")

        val authenticateWithHub: Boolean = entitySettings.additionalConfigs.containsKey("authenticate_with_hub")

        val config = NoniusCloudConfig(url, requiresWiFi = requiresWiFi,
                authenticateWithRoom = authenticateWithRoom, authenticateWithHub = authenticateWithHub, entityId= entityId)

        Log.r(TAG, "NEW CONFIG: $config")

        if (this.config != config) {
            this.config = config
            this.api = NoniusCloudApiClient(config)
        }
        return Completable.complete()
    }

    override val demoReservationId: String? get() = config.demoReservationNumber

    private fun isConnectedToWiFi(): Observable<ConnectedToRequiredWiFi> =
            NetworkObservable.isConnectedToWifi(config.requiresWiFi)

    /**
     * False before any state has been pushed, because subject.value is null then.
     */
    override val isCheckedIn: Boolean get() = subject.value is CheckinNoniusState.CheckedIn

    override val hasRequirements: Observable<Boolean>
        get() = isConnectedToWiFi().map { it == ConnectedToRequiredWiFi.Connected }

    /**
     * Completes once the required Wi-Fi is connected and the backend URL answers a ping. defer
     * makes each subscription read the current config. switchMapSingle drops a pending ping when
     * the Wi-Fi status changes, and firstOrError finishes on the first successful ping. Because
     * this is a val, the chain is built once when the object is constructed.
     */
    override val waitForRequirements: Completable =
            Observable.defer { isConnectedToWiFi() }
                    .debugLog(TAG, "waitForRequirements-isConnectedToWiFi")
                    .switchMapSingle {
                        when (it) {
                            ConnectedToRequiredWiFi.Connected -> {
                                // Connected: allows up to five retries, waiting 1, 2, 3, 4 and 5
                                // s. A ping that fails six times therefore errors after about 15 s
                                // of waiting in total.
                                val delays = longArrayOf(1L, 2L, 3L, 4L, 5L)
                                NetworkObservable.ping(config.url)
                                        .retryWhen { attempts: Flowable<Throwable> ->
                                            // Retries after each delay, then fails with the last error
                                            attempts.zipWith(
                                                    Flowable.fromIterable(delays.toList()).concatWith(Flowable.just(-1L)),
                                                    BiFunction<Throwable, Long, Pair<Throwable, Long>> { error, delay -> error to delay })
                                                    .flatMap { (error, delay) ->
                                                        if (delay == -1L) {
                                                            // The sixth failure is paired with the -1 sentinel
                                                            // and ends the retry stream with that error, which
                                                            // fails waitForRequirements.
                                                            Flowable.error<Long>(error)
                                                        } else {
                                                            Log.v(TAG, "Ping URL - retrying in $delay ${TimeUnit.SECONDS}")
                                                            // The timer's single emission makes retryWhen
                                                            // subscribe to the ping again.
                                                            Flowable.timer(delay, TimeUnit.SECONDS)
                                                        }
                                                    }
                                        }
                                        .toSingleDefault(true)
                            }
                            // Not on the required network: this never emits, so waiting continues
                            // until the Wi-Fi status changes and switchMapSingle moves on.
                            ConnectedToRequiredWiFi.NotConnected -> Single.never<Boolean>()
                            ConnectedToRequiredWiFi.Unknown -> {
                                // Unknown network state: retries without limit at 1 s intervals.
                                // With a single delay, minOf keeps the lookup at index 0.
                                val delays = longArrayOf(1L)
                                NetworkObservable.ping(config.url)
                                        .retryWhen { attempts: Flowable<Throwable> ->
                                            // Emits the delays, repeating the last one indefinitely
                                            val retryDelays = Flowable.generate<Long, Int>(
                                                    Callable { 0 },
                                                    BiFunction { index: Int, emitter: Emitter<Long> ->
                                                        emitter.onNext(delays[minOf(index, delays.lastIndex)])
                                                        // The generator's state is the next index. It keeps
                                                        // growing, but minOf clamps the array lookup to the
                                                        // last delay.
                                                        index + 1
                                                    })
                                            // retryDelays never completes, so the appended -1 is
                                            // never reached. This branch ends only on a successful
                                            // ping or on disposal.
                                            attempts.zipWith(
                                                    retryDelays.concatWith(Flowable.just(-1L)),
                                                    BiFunction<Throwable, Long, Pair<Throwable, Long>> { error, delay -> error to delay })
                                                    .flatMap { (error, delay) ->
                                                        if (delay == -1L) {
                                                            Flowable.error<Long>(error)
                                                        } else {
                                                            Log.v(TAG, "serverReachable2 Retry - retrying in $delay ${TimeUnit.SECONDS}")
                                                            Flowable.timer(delay, TimeUnit.SECONDS)
                                                        }
                                                    }
                                        }
                                        .toSingleDefault(true)
                            }
                        }
                    }.firstOrError().ignoreElement()

    /**
     * A PublishSubject: events emitted by checkStayUpdates reach only observers subscribed at that
     * moment, and nothing is replayed.
     */
    override val stayUpdateEventPublisher: PublishSubject<StayUpdateEvent> = PublishSubject.create<StayUpdateEvent>()

    /**
     * Mirrors subject, but a CheckedIn state without hub authentication is replaced by a
     * re-validation through verifyRoomObs. switchMap drops that validation when a newer state
     * arrives.
     */
    override fun statusWithRoomCheck(): Observable<CheckinNoniusState> =
        subject.switchMap<CheckinNoniusState> {
            when (it) {
                is CheckinNoniusState.CheckedIn -> if (!config.authenticateWithHub) {
                    verifyRoomObs()
                } else {
                    Observable.just<CheckinNoniusState>(it)
                }
                else -> Observable.just<CheckinNoniusState>(it)
            }
        }

    /**
     * For each state on subject, skips the backend when the check-in timestamp is less than five
     * minutes old and otherwise re-authenticates the stored reservation. Subscribe only while
     * checked in: any other state fails the cast and errors the stream.
     */
    override fun verifyRoomObs(): Observable<CheckinNoniusState.CheckedIn> =
        subject
                .map { it as CheckinNoniusState.CheckedIn }
                .flatMapSingle { checkedIn ->
                    (checkedIn.checkinData.timestamp?.let {
                        // Example: a timestamp 3 minutes old passes and checkedIn is reused. A
                        // null timestamp counts as stale, and states built by init and
                        // saveValidatedUserAndCheckin carry none, so those are re-validated.
                        val fiveMinutes = CFDuration(5, Calendar.MINUTE)
                        it.isAfter(OffsetDateTime.now().minus(fiveMinutes.getLongValue(), fiveMinutes.temporalUnit))
                    } ?: false)
                            .let {
                                if (it) {
                                    Single.just(checkedIn)
                                } else {
                                    // The room is sent only when room authentication is
                                    // configured. With null, the room check in
                                    // validateNoniusReservationWithBackend falls back to matching
                                    // the internal reservation number.
                                    validateNoniusReservationWithBackend(
                                            checkedIn.checkinData.reservationName,
                                            checkedIn.checkinData.reservation,
                                            checkedIn.checkinData.internalReservation,
                                            if (!config.authenticateWithRoom) null else checkedIn.checkinData.room,
                                            checkedIn.checkinData.reservationId
                                    )
                                }
                            }
                }

    override fun verifyRoom(): Single<CheckinNoniusState.CheckedIn> = verifyRoomObs().firstOrError()

    override val isLoggedInWithPPG: Boolean get() = pestanaRepo.loggedIn

    /**
     * Derives the state from the stored user: CheckedIn only for a real user whose pre-check-in is
     * validated, otherwise NoCheckin. The first distinctUntilChanged drops repeated users and the
     * second drops repeated states. If asCheckinData throws on a null required field, the error
     * ends this subscription.
     */
    init {
        userRepo.userObservable
                .distinctUntilChanged()
                .map<CheckinNoniusState> {
                    if (it.isUser && it.isPreCheckinValidated) {
                        CheckinNoniusState.CheckedIn(it.asCheckinData())
                    } else {
                        CheckinNoniusState.NoCheckin
                    }
                }
                .distinctUntilChanged()
                .doOnNext { pushState(it) }
                .subscribeErrors(TAG, "user updates checkin state")
    }

    fun pushState(s: CheckinNoniusState) = subject.onNext(s)

    /**
     * Returns the raw stays without touching the user or the state.
     */
    override fun fetchReservation(reservation: String?, name: String?): Single<List<HubAuthenticationResponse>> =
            api.authenticate(name, reservation)

    /**
     * Validates the reservation against the backend, supporting reservations with multiple stays.
     * @return a CustomStayObject with the stays found for the reservation, so the desired stay can be selected.
     */
    override fun checkIn(reservation: String?, name: String?, room: String?): Single<CustomStayObject> {
        // requireNotNull throws IllegalArgumentException synchronously, before any Single exists,
        // so callers see a thrown exception rather than an error signal.
        requireNotNull(name) { "Name is required!" }
        requireNotNull(reservation) { "Reservation is required!" }
        requireNotNull(room) { "Room is required!" }
        return validateUserReservationSupportingMultipleStays(name, reservation, room)
    }

    /**
     * Maps the guest's reservation number to the backend number, authenticates with it, and wraps
     * every returned stay together with both numbers so saveCheckin can record them later.
     */
    private fun validateUserReservationSupportingMultipleStays(reservationName: String, reservationNumber: String, roomNumber: String = ""): Single<CustomStayObject> {
        return obtainReservationNumberForBackend(reservationNumber, reservationName)
                .flatMap { backendReservation ->
                    validateNoniusReservationWithBackendSupportingMultipleStays(reservationName, backendReservation, roomNumber)
                            .map { list ->
                                CustomStayObject(
                                        stays = list,
                                        reservationName = reservationName,
                                        reservationNumber = reservationNumber,
                                        backendReservationNumber = backendReservation,
                                        roomNumber = roomNumber)
                            }
                }
    }

    /**
     * Single-stay variant: it checks in directly with the stay that
     * validateNoniusReservationWithBackend selects. The guest's number goes in as
     * reservationNumber and the mapped number as backendReservationNumber.
     */
    private fun validateUserReservation(reservationName: String, reservationNumber: String, roomNumber: String = ""): Single<CheckinNoniusState.CheckedIn> {
        return obtainReservationNumberForBackend(reservationNumber, reservationName)
                .flatMap { noniusReservation ->
                    validateNoniusReservationWithBackend(reservationName, reservationNumber, noniusReservation, roomNumber)
                }
    }

    override fun preCheckInPestana(reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn> =
            pestanaRepo.preCheckIn(reservation, data)

    /**
     * Authenticates by name and room only and sends an empty reservation number. Blank inputs
     * throw synchronously, and the name is checked first: a name of "  " trims to empty and throws
     * "Name is required!" whatever the room is. The backend receives the trimmed values, while the
     * CustomStayObject keeps the untrimmed inputs.
     */
    override fun validateReservationWithBackend(reservationName: String?, roomNumber: String?): Single<CustomStayObject> {
        return reservationName?.trim()?.takeIf { it.isNotEmpty() }?.let { name ->
            (roomNumber?.trim()?.takeIf { it.isNotEmpty() })?.let { room ->
                validateNoniusReservationWithBackendSupportingMultipleStays(name, "", room)
                        .map { list ->
                            CustomStayObject(
                                    stays = list,
                                    reservationName = reservationName,
                                    reservationNumber = "",
                                    backendReservationNumber = "",
                                    roomNumber = roomNumber)
                        }
            } ?: throw IllegalArgumentException("Room is required!")
        } ?: throw IllegalArgumentException("Name is required!")
    }

    /**
     * Returns every matching stay. On failure, checkoutCR clears the partial check-in unless the
     * stored user is already pre-check-in validated; blockingFirst waits on the user stream inside
     * the error path.
     */
    private fun validateNoniusReservationWithBackendSupportingMultipleStays(reservationName: String, reservationNumber: String, roomNumber: String): Single<List<HubAuthenticationResponse>> =
            api.authenticate(reservationName, reservationNumber, roomNumber)
                    .doOnError {
                        if (isPreCheckinValidated().blockingFirst() != true) {
                            checkoutCR().subscribeErrors(TAG, "checkout after failed validation")
                        }
                    }

    /**
     * Saves the user checkin in the User object.
     */
    override fun saveCheckin(reservation: HubAuthenticationResponse, reservationData: CustomStayObject): CheckinNoniusState.CheckedIn {
        // Turns the stay the guest picked from CustomStayObject.stays into a saved check-in. A
        // stay with neither a room nor an internal reservation number starts a checkout and throws
        // InvalidRoomInfoException.
        val internalReservation = reservation.extended?.reservation_number
        val room = reservation.roomNumber
        if (room.isNullOrBlank() && internalReservation.isNullOrBlank()) {
            checkoutCR().subscribeErrors(TAG, "checkout for reservation without room")
            throw InvalidRoomInfoException("No Room for Reservation $internalReservation! Checkout?")
        }
        (reservation.roomNumber ?: "").let { trimmedRoom ->
            if (trimmedRoom != (room ?: "")) {
                checkoutCR().subscribeErrors(TAG, "checkout for room mismatch")
                // todo: error title?
                throw InvalidRoomInfoException("Reservation from Room Info $internalReservation does not match Guest Reservation $internalReservation! Guest Changed?")
            }
        }
        // A null departure falls back to tomorrow at noon, and a null or blank arrival to today at
        // noon. A string that neither parse accepts makes the helpers throw.
        val arrival = parseArrivalDate(reservation.arrival)
        val departure = parseDepartureDate(reservation.departure)
        // The internal reservation number is stored in preference to the guest's entry, and the
        // guest count is the number of stays that the authentication returned.
        return saveValidatedUserAndCheckin(
                reservationId = reservation.id,
                guestTitle = reservation.guest?.title?.trim()?.takeIf { it.isNotEmpty() },
                guestName = reservation.guest?.name,
                roomNr = reservation.roomNumber ?: "",
                arrivalDate = arrival,
                checkoutDate = departure,
                reservationNumber = internalReservation ?: reservationData.reservationNumber ?: "",
                reservationName = reservationData.reservationName ?: "",
                backendReservationNumber = reservationData.backendReservationNumber ?: "",
                accountId = reservation.accountId ?: "",
                numberOfGuests = reservationData.stays?.size,
                canExpressCheckout = reservation.rights?.hasExpressCheckout,
                guestEmail = reservation.extended?.email,
                guestLastName = reservation.guest?.lastName,
                guestPhone = reservation.extended?.phone_number,
                loopkeyRoomPin = reservation.extended?.dlk_access_code,
                loopkeyLockSerial = reservation.extended?.dlk_serial_code,
                loopKeyLockDigitalKey = reservation.extended?.dlk_digital_key
        )
    }

    // Check if auth was successful against backend, and checkin user.
    private fun validateNoniusReservationWithBackend(
        reservationName: String,
        reservationNumber: String,
        backendReservationNumber: String,
        roomNumber: String?,
        savedReservationId: Int? = null
    ): Single<CheckinNoniusState.CheckedIn> {

        // Lazy, so the log string is built only when an exception message needs it.
        val reservationLogStr by lazy { "$reservationName|$reservationNumber|$backendReservationNumber" }

        // Fails without calling the backend while the client still carries the no_url_set sentinel
        // URL.
        if (api.config.url == "no_url_set") {
            return Single.error(Error("api url not set yet"))
        }

        // authenticate is called as soon as this method runs, so the request is set up before the
        // Single is subscribed.
        return api.authenticate(reservationName, backendReservationNumber, roomNumber)
                .doOnError {
                    if (isPreCheckinValidated().blockingFirst() != true) {
                        checkoutCR().subscribeErrors(TAG, "checkout after failed validation")
                    }
                }
                .map { list ->
                    val response = if (savedReservationId != null)
                        list.find { it.id == savedReservationId }
                                ?: throw AuthenticationError("404 (forced)", t("error_label"))
                    else list.first()
                    // Blank values are turned into null, so the no-room check below treats "" and
                    // whitespace the same as missing.
                    val internalReservation: String? = response.extended?.reservation_number?.trim()?.takeIf { it.isNotEmpty() }
                    val room: String? = response.roomNumber?.trim()?.takeIf { it.isNotEmpty() }
                    if (room.isNullOrBlank() && internalReservation.isNullOrBlank()) {
                        checkoutCR().subscribeErrors(TAG, "checkout for reservation without room")
                        throw InvalidRoomInfoException("No Room for Reservation $reservationLogStr! Checkout?")
                    }
                    val roomToCheck = roomNumber?.trim()?.takeIf { it.isNotEmpty() }
                    // Accepted when no room was supplied and the backend number equals the stay's
                    // internal reservation, or when the supplied room equals the stay's trimmed
                    // room. Example: input "101" against stay "101" passes. A null input with
                    // backend "A7" and internal "A7" passes. An input of " 101" against "101" is
                    // rejected, because this side is compared untrimmed.
                    if ((roomToCheck == null && backendReservationNumber == internalReservation) || roomNumber == room) {
                        // All good, same room
                    } else {
                        checkoutCR().subscribeErrors(TAG, "checkout for room mismatch")
                        // todo: error title?
                        throw InvalidRoomInfoException("Reservation from Room Info $internalReservation does not match Guest Reservation $reservationLogStr! Guest Changed?")
                    }
                    // The dates are parsed only after the room check, so a rejected stay never
                    // reaches the date parsing.
                    val arrival = parseArrivalDate(response.arrival)
                    val departure = parseDepartureDate(response.departure)
                    return@map saveValidatedUserAndCheckin(
                            reservationId = response.id,
                            guestTitle = response.guest?.title?.trim()?.takeIf { it.isNotEmpty() },
                            guestName = response.guest?.name,
                            roomNr = response.roomNumber ?: "",
                            arrivalDate = arrival,
                            checkoutDate = departure,
                            reservationNumber = internalReservation ?: reservationNumber,
                            reservationName = reservationName,
                            backendReservationNumber = backendReservationNumber,
                            accountId = response.accountId ?: "",
                            numberOfGuests = list.size,
                            canExpressCheckout = response.rights?.hasExpressCheckout,
                            guestEmail = response.extended?.email,
                            guestLastName = response.guest?.lastName,
                            guestPhone = response.extended?.phone_number,
                            loopkeyRoomPin = response.extended?.dlk_access_code,
                            loopkeyLockSerial = response.extended?.dlk_serial_code,
                            loopKeyLockDigitalKey = response.extended?.dlk_digital_key
                    )
                }
    }

    /**
     * Parses an ISO offset timestamp and moves it into the device zone, or reads a plain ISO date
     * and sets it to noon. A null or blank input keeps today at noon.
     */
    private fun parseArrivalDate(arrival: String?): OffsetDateTime {
        var arrivalDate = OffsetDateTime.now()
                .withHour(12)
                .withMinute(0)
                .withSecond(0)
                .withNano(0) // defaults to today at noon
        val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
        val id = ZoneId.systemDefault()
        arrival?.trim()?.takeIf { it.isNotEmpty() }?.let {
            val parsedDate = try {
                // withZoneSameInstant keeps the same instant, so the local hour is shifted to the
                // device zone rather than kept.
                ZonedDateTime.parse(arrival, formatter)
                        .withZoneSameInstant(id)
                        .toOffsetDateTime()
            } catch (e: Exception) {
                // Fallback for a bare date. Text that is neither form makes LocalDate.parse throw
                // out of this method.
                ZonedDateTime.of(
                        LocalDate.parse(it),
                        LocalTime.NOON,
                        ZoneId.systemDefault()
                ).toOffsetDateTime()
            }
            parsedDate?.let { arrivalDate = it }
        }
        return arrivalDate
    }

    /**
     * Keeps only the calendar date of the departure and sets it to noon in the device zone, so the
     * time of day in the input is discarded. Only null falls back to tomorrow; an empty string
     * fails both parses and throws.
     */
    private fun parseDepartureDate(departure: String?): OffsetDateTime {
        var departureDate: OffsetDateTime? = departure?.let {
            try {
                // LocalDate.parse with an offset-date-time formatter requires the full timestamp
                // but keeps only its date fields.
                ZonedDateTime.of(
                        LocalDate.parse(departure, DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                        LocalTime.NOON,
                        ZoneId.systemDefault()
                ).toOffsetDateTime()
            } catch (e: Exception) {
                ZonedDateTime.of(
                        LocalDate.parse(departure),
                        LocalTime.NOON,
                        ZoneId.systemDefault()
                ).toOffsetDateTime()
            }
        }

        if (departureDate == null) {
            departureDate = OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0) // Defaults to tomorrow at noon
        }
        return departureDate!!
    }

    /**
     * Merges a validated stay into the stored user, creating a user when none is logged in,
     * registers it only if something changed, and returns a CheckedIn state built from it. The
     * return does not wait for registration. The subject changes only through init, and only if
     * userRepo's stream emits the registered user.
     */
    override fun saveValidatedUserAndCheckin(
            reservationId: Int?,
            guestTitle: String?,
            guestName: String?,
            roomNr: String?,
            arrivalDate: OffsetDateTime,
            checkoutDate: OffsetDateTime,
            reservationNumber: String,
            reservationName: String,
            backendReservationNumber: String,
            accountId: String?,
            numberOfGuests: Int?,
            canExpressCheckout: Boolean?,
            guestEmail: String?,
            guestLastName: String?,
            guestPhone: String?,
            loopkeyRoomPin: String?,
            loopkeyLockSerial: String?,
            loopKeyLockDigitalKey: String?
    ): CheckinNoniusState.CheckedIn {
        // capitalize upper-cases only the first character. When there is no guest name, the
        // reservation name is used instead.
        val userName = (guestName ?: reservationName).capitalize()
        val loggedUser = userRepo.userObservable.blockingFirst().let {
            if (it.isUser) it else createUser(userName)
        }
        // roomValidated and isPreCheckinValidated depend only on a non-blank room. A stay accepted
        // through its internal reservation with no room is saved with isPreCheckinValidated false.
        val hasRoomNr = !roomNr?.trim().isNullOrEmpty()
        // An existing checkoutStatus that has a checkoutId is kept, so a checkout request already
        // in progress survives re-validation. Otherwise the status is reset from the
        // express-checkout right, where null counts as unavailable.
        var user = loggedUser.copy(
                name = userName,
                email = guestEmail,
                phone = guestPhone,
                checkInDate = arrivalDate,
                checkOutDate = checkoutDate,
                room = roomNr,
                reservationId = reservationId,
                reservationName = reservationName,
                reservationNumber = reservationNumber,
                pmsReservationNumber = backendReservationNumber,
                roomValidated = hasRoomNr,
                isPreCheckinValidated = hasRoomNr,
                accountId = accountId,
                numberOfGuests = numberOfGuests,
                guestLastName = guestLastName,
                title = guestTitle,
                checkoutStatus = if (loggedUser.checkoutStatus?.checkoutId == null)
                    CheckoutStatus(if (canExpressCheckout == true) CheckoutRequestState.AVAILABLE else CheckoutRequestState.UNAVAILABLE, null, null, null)
                    else loggedUser.checkoutStatus,
                loopkeyRoomPin = loopkeyRoomPin,
                loopkeyLockSerial = loopkeyLockSerial,
                loopkeyLockDigitalKey = loopKeyLockDigitalKey
        )

        // Equality of the copied user skips registration when re-validation returns identical
        // data.
        if (user != loggedUser) {
            userRepo.register(user)
                    .subscribeLogs(TAG, "validateNoniusCheckin -> register user")
        }

        // Built without a timestamp, so verifyRoomObs will re-validate this state the next time it
        // runs.
        return CheckinNoniusState.CheckedIn(user.asCheckinData())
    }

    /**
     * Restarts stay validation: cancels the timer and watcher left by any previous call. Then,
     * unless hub authentication is on, it watches the state and schedules or cancels the checkout
     * timer on each change. With hub authentication, only checkStayUpdates and checkStayCheckOut
     * act, since both return at once without it.
     */
    override fun activateStayValidation(homeIntent: Intent) {
        // Cancel previous schedulers (if not null)
        cancelCheckoutScheduler()

        // Dispose previous disposables (if not null)
        stayValidationDisposable?.dispose()
        stayValidationDisposable = null

        // Stay validation is not used when authenticating with the hub
        if (api.config.authenticateWithHub) {
            return
        }

        stayValidationDisposable = automaticCheckoutAttempt(homeIntent)
                .subscribeErrors(TAG, "Silently checking if stay is still valid")
    }

    /**
     * Does not complete while the subject stays open. distinctUntilChanged stops an equal state
     * from rebuilding the timer.
     */
    private fun automaticCheckoutAttempt(homeIntent: Intent): Completable =
        state
                .distinctUntilChanged()
                .flatMapCompletable {
                    if (it is CheckinNoniusState.CheckedIn) {
                        initStayValidationCheckoutScheduler(homeIntent)
                        Completable.complete()
                    }
                    else {
                        cancelCheckoutScheduler()
                        Completable.complete()
                    }
                }

    /**
     * Reads the user once, so the scheduled task works with the stay as it was at scheduling time.
     * A later change rebuilds the timer only if the state emits a different value. Both branches
     * require a non-null checkOutDate.
     */
    private fun initStayValidationCheckoutScheduler(homeIntent: Intent) {
        val user = userRepo.userObservable.blockingFirst()
        cancelCheckoutScheduler()
        stayValidationCheckoutTimer = Timer()
        if (pestanaRepo.active) {
            // With PPG active, schedule a single checkout one day after the checkout date
            val automaticCheckOutTimerTask = object : TimerTask () {
                override fun run() {
                    triggerCheckoutFromAutomaticValidation()
                }
            }
            // Set Checkout Date @ time
            val checkoutDateTime = user.checkOutDate!!.plusDays(1)
            // Epoch milliseconds are the seconds times 1000 plus the millisecond field. Example:
            // if checkout plus one day lies 2 h ahead, scheduledTime is 7,200,000 ms. If that
            // moment has already passed, the value is clamped to 0 and the task runs at once.
            val checkoutLong = (checkoutDateTime.toEpochSecond() * 1000) + checkoutDateTime.getLong(ChronoField.MILLI_OF_SECOND)
            // set time now
            val timeNow = OffsetDateTime.now()
            val timeNowLong = (timeNow.toEpochSecond() * 1000) + timeNow.getLong(ChronoField.MILLI_OF_SECOND)
            var scheduledTime = checkoutLong - timeNowLong // Compute how many MS away is Checkout Date from Now.
            if (scheduledTime <= 0) scheduledTime = 0L // If checkout time (+1 day) already happened, launch task ASAP.
            stayValidationCheckoutTimer?.schedule(automaticCheckOutTimerTask, scheduledTime)
        } else {
            // Otherwise, periodically re-authenticate the stay while the app is in the foreground
            // and check out when the authentication fails.
            val automaticCheckOutTimerTask = object : TimerTask () {
                override fun run() {
                    // Each tick does nothing while the app is in the background or while the
                    // checkout date is after today. Otherwise it re-authenticates. Only an
                    // AuthenticationError checks the guest out and stops the timer; other errors
                    // are just logged.
                    appIsInForeground
                            .blockingFirst()
                            .let {
                                if (it) {
                                    // Only once the checkout date is not in the future.
                                    if (user.checkOutDate!!.toLocalDate().isAfter(LocalDate.now())) {
                                        return
                                    }
                                    api.authenticate(user.reservationName, user.reservationNumber, user.room, user.language, user.checkOutDate?.toString())
                                            .doOnError{
                                                if (it is AuthenticationError) {
                                                    triggerCheckoutFromAutomaticValidation(homeIntent)
                                                    // Timer allows cancel from inside its own task; the
                                                    // current run finishes and no further ticks follow.
                                                    cancelCheckoutScheduler()
                                                }
                                            }
                                            .subscribeErrors(TAG, "api authenticate.")
                                }
                            }
                }
            }

            val entitySettings = EntityConfig.blockingGet?.settings

            // Interval in seconds from the additional configs; a missing, blank or unparsable
            // value gives 300. Example: "60" gives 60,000 ms between ticks, with the first tick
            // immediately. The value must be positive, because Timer.schedule rejects a period of
            // 0 or less with IllegalArgumentException and uses fixed-delay execution.
            val fixedRateMilliseconds = (entitySettings?.additionalConfigs?.get("stay_validation_interval_seconds")?.trim()?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: 300L) * 1000
            stayValidationCheckoutTimer?.schedule(automaticCheckOutTimerTask, 0L, fixedRateMilliseconds)
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and the next scheduling
     * creates a fresh Timer.
     */
    private fun cancelCheckoutScheduler(){
        stayValidationCheckoutTimer?.cancel()
        stayValidationCheckoutTimer = null
    }

    /**
     * Checks out and then runs CheckoutCompleteAction through doOnCompleteUI when a home intent is
     * given. The one-shot timer path passes none, so it only clears the user.
     */
    private fun triggerCheckoutFromAutomaticValidation(homeIntent: Intent? = null) {
        checkoutCR()
                .doOnCompleteUI {
                    homeIntent?.let { CheckoutCompleteAction(it).run() }
                }
                .subscribeErrors(TAG, "Automatic checkOut")
    }

    /**
     * If the Pestana repository is active, searches for the reservation and returns its 'internalId',
     * failing if the search fails or the reservation has no 'internalId'.
     * Otherwise, just returns the reservation number.
     */
    private fun obtainReservationNumberForBackend(reservation: String, name: String): Single<String> {
        // If PPG is active, find the reservation to get its internalId
        return if (pestanaRepo.active) {
            // A reservation whose internalId is null fails the Single with
            // IllegalArgumentException instead of falling back to the guest's number.
            pestanaRepo.searchReservation(reservation, name).map {
                it.internalId ?: throw IllegalArgumentException("Pestana Reservation [$reservation] has null internalId!")
            }
        } else Single.just(reservation)
    }

    override fun checkOut(): Completable = checkoutCR()

    /**
     * Takes the current user once and clears its reservation, room, validation and checkout
     * fields. Name, email, phone, title and dates are kept. It then registers the user and stores
     * false in the Flutter cache. The cleared pre-check-in flag makes init push NoCheckin.
     */
    private fun checkoutCR(): Completable =
            userRepo.userObservable
                    .firstOrError()
                    .map {
                        it.copy(
                                room = null,
                                reservationId = null,
                                reservationName = null,
                                reservationNumber = null,
                                pmsReservationNumber = null,
                                roomValidated = false,
                                isPreCheckinValidated = false,
                                accountId = null,
                                numberOfGuests = null,
                                guestLastName = null,
                                checkoutStatus = null
                        )
                    }
                    .flatMapCompletable { userRepo.register(it)
                            .doOnComplete {
                                FlutterStateManager.storeFlutterDataStateInCache(false)
                            }
                    }

    /**
     * Starts the checkout without waiting for it and clears the stored check-in fields right away,
     * so the store can be empty before the user update finishes.
     */
    override fun reset() {
        checkOut().subscribeErrors(TAG, "reset checkout")
        checkinFieldsStore.clear()
    }

    override fun resetCR() {
        checkoutCR().subscribeErrors(TAG, "resetCR checkout") // TODO: Test whether we need to wait for the flutterwriter side effect.
        checkinFieldsStore.clear()
    }

    /**
     * Works only with hub authentication. It re-validates the current stay, which also saves the
     * refreshed user, and publishes at most one event. An AuthenticationError is swallowed, other
     * errors propagate, and a failure can still check the guest out through the doOnError of
     * validateNoniusReservationWithBackend.
     */
    override fun checkStayUpdates(reservationName: String?, newRoom: String?): Completable {
        if (!api.config.authenticateWithHub) return Completable.complete()

        return state
                .firstOrError()
                .flatMapCompletable {currentState ->
                    if (currentState is CheckinNoniusState.CheckedIn) {
                        val inStay = currentState.checkinData
                        // Without an internal reservation, use the new room or else the checked-in room
                        validateNoniusReservationWithBackend(
                                reservationName = reservationName
                                        ?: inStay.reservationName,
                                reservationNumber = inStay.reservation,
                                backendReservationNumber = inStay.internalReservation,
                                roomNumber = if (inStay.internalReservation.isBlank()) newRoom ?: inStay.room else null,
                                savedReservationId = inStay.reservationId
                        ).flatMapCompletable { newStay ->
                            when {
                                // RoomChange wins: old room 101 and new room 204 publishes only
                                // RoomChange, even if the checkout date also moved.
                                inStay.room != newStay.checkinData.room -> {
                                    Log.v(TAG, "checkStayUpdates() Propagating RoomChange Update Event -> Old room: ${inStay.room}; New Room: ${newStay.checkinData.room}")
                                    stayUpdateEventPublisher.onNext(StayUpdateEvent.RoomChange)
                                }
                                inStay.checkoutDate != newStay.checkinData.checkoutDate -> {
                                    Log.v(TAG, "checkStayUpdates() Propagating CheckoutDateChange Event -> Old date: ${inStay.checkoutDate}; New date: ${newStay.checkinData.checkoutDate}")
                                    stayUpdateEventPublisher.onNext(StayUpdateEvent.CheckoutDateChange)
                                }
                                else -> {
                                }
                            }

                            Completable.complete()
                        }.onErrorComplete {
                            // Ignore if no Stay (Authentication Error)
                            it is AuthenticationError
                        }
                    } else {
                        // Ignore stay updates if not logged in.
                        Completable.complete()
                    }
                }
    }

    /**
     * Works only with hub authentication. It looks for the checked-in stay among fresh results, by
     * reservation id when one is stored and by account id otherwise. It checks out when the stay
     * is missing or authentication fails with AuthenticationError. Unlike checkStayUpdates, it
     * saves nothing.
     */
    override fun checkStayCheckOut(homeIntentRef: Intent, reservationName: String?, newRoom: String?): Completable {
        if (!api.config.authenticateWithHub) return Completable.complete()

        return state
                .firstOrError()
                .flatMapCompletable { currentState ->
                    if (currentState is CheckinNoniusState.CheckedIn) {
                        api.authenticate(
                                reservationName
                                        ?: currentState.checkinData.reservationName,
                                currentState.checkinData.reservation,
                                // Without an internal reservation, authenticate with the room
                                if (currentState.checkinData.internalReservation.isBlank()) newRoom ?: currentState.checkinData.room else null
                        ).flatMapCompletable { foundStays: List<HubAuthenticationResponse> ->
                            val checkInReservationId = currentState.checkinData.reservationId
                            val stay = if (checkInReservationId != null)
                                foundStays.firstOrNull { it.id == checkInReservationId }
                            else
                                foundStays.firstOrNull { it.accountId == currentState.checkinData.accountId }
                            // The checkout is started without waiting, and the Completable
                            // returned here completes at once.
                            if (stay == null) triggerCheckoutFromAutomaticValidation(homeIntentRef)
                            Completable.complete()
                        }.doOnError {
                            if (it is AuthenticationError) {
                                triggerCheckoutFromAutomaticValidation(homeIntentRef)
                            }
                        }.onErrorComplete {
                            // Ignore if no Stay (Authentication Error)
                            it is AuthenticationError
                        }

                    } else {
                        // Ignore stay updates if not logged in.
                        Completable.complete()
                    }
                }
    }

}

/**
 * Builds CheckinData positionally, so the argument order must follow CheckinData's constructor. It
 * throws IllegalArgumentException when reservationName, name, reservationNumber,
 * pmsReservationNumber, checkInDate or checkOutDate is null; room, title and the remaining fields
 * may be null.
 */
fun User.asCheckinData(timestamp: OffsetDateTime? = null): CheckinData {
    return CheckinData(
        reservationId,
        reservationName ?: throw IllegalArgumentException("reservationName is null!"),
        name ?: throw IllegalArgumentException("name is null!"),
        title,
        reservationNumber ?: throw IllegalArgumentException("reservationNumber is null!"),
        pmsReservationNumber ?: throw IllegalArgumentException("pmsReservationNumber is null!"),
        room,
        checkInDate ?: throw IllegalArgumentException("checkInDate is null!"),
        checkOutDate ?: throw IllegalArgumentException("checkOutDate is null!"),
        timestamp,
        isPreCheckinValidated,
        accountId,
        guestLastName,
        numberOfGuests,
        loopkeyRoomPin ,
        loopkeyLockSerial,
        loopkeyLockDigitalKey
    )
}
