/*
 * Drives the check-in dialog as a state machine: each screen is a CheckinNoniusViewState pushed
 * into uiState, which the UI observes. Unless configs carries a Pestana reservation, changes to
 * repo.state are mapped by nextViewState and pushed, so a completed check-in can reach the screen
 * as Success through that stream. The suspend actions (checkin, pestanaLogin, reservation search
 * and selection, pre-check-in submit) first push Validating or Submitting, then a result or an
 * Error. dismissError reads the current Error and picks the screen to return to from the error's
 * type, so the data each action attaches to its error decides where the user lands.
 */
package com.zalletra.checkinnonius

import com.zalletra.app.AppObservables
import com.zalletra.common.toSimpleAlertStr
import androidx.lifecycle.ViewModel
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.LoginPestanaState
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.PestanaCheckinUnavailableError
import com.zalletra.checkinpestana.PestanaLoginCredentials
import com.zalletra.checkinpestana.PestanaNotCheckedIn
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.Stage
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.FileStore
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.rx2.rxSingle
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDateTime

/**
 * Converts an exception to a string to be displayed in an "alert".
 *
 * Returns null for authentication errors. Otherwise returns the simple alert string, and in debug
 * or demo builds appends the exception itself as debugging info.
 */
fun Throwable.toCustomAlertStr(): String? = when (this) {
    is AuthenticationError -> null
    else -> if (AppObservables.build.isDebug || AppObservables.isDemo) "${toSimpleAlertStr(this)}\n\n[$this]" else toSimpleAlertStr(this)
}

/**
 * configs is a var, but isPestanaPreCheckin, accessStaysFeature, entryState and pestanaID read it
 * once on first use, and title and disposable read it during construction, so replacing configs
 * later leaves all of those as they were.
 */
class CheckinNoniusDialogFragmentViewModel(
    var configs: CheckinDialogConfig? = null
) : ViewModel(), KoinComponent {


    /**
     * String?.equals is null-safe and case-sensitive: a null configs or feature gives false, and
     * only the exact spelling matches.
     */
    private val isPestanaPreCheckin: Boolean by lazy { configs?.feature.equals("PestanaOnlineCheckin") }
    private val accessStaysFeature: Boolean by lazy { configs?.feature.equals("YourStays") }
    internal val repo: CheckinNoniusRepositoryInterface by inject()
    private val userRepo: UserRepositoryInterface by inject()
    private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
    /**
     * checkin writes the typed fields here and loadStoredFieldData reads them back to refill the
     * input form.
     */
    internal val store: FileStore<CheckinFieldsData> = repo.checkinFieldsStore
    /**
     * The first screen is a pre-check-in form filled from the reservation in configs, or Init when
     * there is none.
     */
    private val entryState: CheckinNoniusViewState by lazy {
        configs?.pestanaReservation?.let {
            CheckinNoniusViewState.PestanaPreCheckinForm(
                PesCheckinFieldsData(
                    it.confirmationNumber, it.guest?.lastname, it
                )
            )
        } ?: CheckinNoniusViewState.Init
    }

    /**
     * A BehaviorSubject keeps the latest state and gives it to each new subscriber; dismissError
     * depends on this to read the current screen.
     */
    val uiState: BehaviorSubject<CheckinNoniusViewState> = BehaviorSubject.createDefault<CheckinNoniusViewState>(entryState)

    init {
        configs?.pestanaReservation?.let {
            uiState.onNext(
                CheckinNoniusViewState.PestanaPreCheckinForm(
                    PesCheckinFieldsData(
                        it.confirmationNumber, it.guest?.lastname, it
                    )
                )
            )
        }
    }

    /**
     * Declared before disposable: if repo.state emits on subscription, nextViewState runs during
     * construction and reads title, which must already be set by then.
     */
    internal val title: CharSequence = this.configs?.title ?: t("checkin_label")
    /**
     * Lazy because pestanaIdDefault blocks until the entity config loads or its timeout passes;
     * that wait happens on first use, and the result, even an empty string, is kept.
     */
    val pestanaID: String by lazy { pestanaIdDefault() }
    /**
     * Blocks construction until repo.state emits once; true only if that first value is CheckedIn.
     */
    val isCheckedInOnOpen = repo.state.blockingFirst() is CheckinNoniusState.CheckedIn

    /**
     * Null when a Pestana reservation was passed in, so in that mode repo state changes never
     * reach uiState. Otherwise distinctUntilChanged drops repeated equal states, and
     * switchMapSingle drops a pending view state, such as a wait for server registration, once a
     * newer repo state arrives.
     */
    val disposable: Disposable? = if (configs?.pestanaReservation != null) null
    else repo.state.distinctUntilChanged().switchMapSingle(::nextViewState).doOnNext(::pushState)
        .subscribeErrors(TAG, "repo")

    /**
     * Exact, case-sensitive match on the feature string; nextViewState uses it to decide whether a
     * Pestana login is still needed.
     */
    fun requiresPPGLogin() = configs?.feature == "OpenDoor"

    /**
     * Ends the repo.state subscription so it stops pushing into uiState once the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
    }

    /**
     * Maps a repository state to the screen to show. NoCheckin reads the stored fields inside a
     * coroutine and shows the input form. For CheckedIn the when below is evaluated immediately,
     * when this method is called, so the Success text uses the check-in data of that moment even
     * if the Single then waits for registration.
     */
    private fun nextViewState(state: CheckinNoniusState): Single<CheckinNoniusViewState> = when (state) {
        is CheckinNoniusState.NoCheckin -> rxSingle<CheckinNoniusViewState> {
            CheckinNoniusViewState.Input(title, loadStoredFieldData())
        }

        is CheckinNoniusState.CheckedIn -> {
            // Optionally wait until the user has been registered on the server
            val obs = if (configs?.waitForRegistration == true) userRepo.userObservable.filter { it.serverId != 0L }
                .firstOrError().ignoreElement()
            else Completable.complete()

            // Branch order matters: pre-check-in mode always returns to Input; next, an active
            // Pestana repo with the OpenDoor feature and no login also returns to Input so the
            // user can log in; Success is built only otherwise.
            obs.toSingleDefault<CheckinNoniusViewState>(
                when {
                    isPestanaPreCheckin -> CheckinNoniusViewState.Input(title)
                    pestanaRepo.active && requiresPPGLogin() && !pestanaRepo.loggedIn -> CheckinNoniusViewState.Input(
                        title
                    )
                    else -> CheckinNoniusViewState.Success(
                        t("welcome_title") + " " + state.checkinData.nameWithTitle + "!",
                        state.checkinData,
                        configs?.successMessage,
                        configs?.successContinueButton,
                        configs?.pendingIntent
                    )
                }
            )
        }

    }

    /**
     * Fetches the member's reservations for pestanaID, keeps those isReservationValid accepts, and
     * picks the next screen. configs must be non-null here because it is dereferenced with !!.
     * Errors from the fetch reach the caller.
     */
    suspend fun getPestanaReservations(
        membershipNumber: String,
        reservationNumber: String? = null,
    ) {
        val reservations =
            pestanaRepo.getPestanaReservations(pestanaID, membershipNumber, reservationNumber)
                .await().filter { isReservationValid(it) }

        // Checked before the list is examined, so YourStays shows Success with no check-in data
        // whatever was found; unlike accessStaysFeature, this comparison ignores case.
        if (configs!!.feature.equals("YourStays", true)) {
            uiState.onNext(
                CheckinNoniusViewState.Success(
                    t("welcome_title"),
                    null,
                    configs?.successMessage,
                    configs?.successContinueButton,
                    configs?.pendingIntent
                )
            )
        } else if (reservations.isEmpty()) {
            uiState.onNext(CheckinNoniusViewState.PestanaNewReservation())
        } else if (isPestanaPreCheckin && reservations.size == 1) {
            // Exactly one valid reservation in pre-check-in mode skips the list and opens its
            // form; two or more, or a single one outside pre-check-in, goes to the list below.
            val reservationToUse = reservations.first()
            uiState.onNext(
                CheckinNoniusViewState.PestanaPreCheckinForm(
                    PesCheckinFieldsData(
                        reservationToUse.confirmationNumber,
                        reservationToUse.guest?.lastname,
                        reservationToUse
                    )
                )
            )
        } else {
            uiState.onNext(CheckinNoniusViewState.PestanaReservationList(reservations))
        }
    }

    /**
     * Pre-check-in accepts CHECKIN_READY or RESERVED stages whose online window covers today,
     * compared by date only and inclusive at both ends; a missing start or end rejects the
     * reservation. Example: the window runs from the 10th to the 12th and now is the 12th at
     * 23:00, so 12 <= 12 passes. Outside pre-check-in, YourStays accepts any stage but CANCELLED,
     * and other features accept only CHECKED_IN.
     */
    private fun isReservationValid(
        reservation: Reservation,
        now: LocalDateTime = LocalDateTime.now()
    ) = if (isPestanaPreCheckin) {
        (reservation.stage == Stage.CHECKIN_READY.name || reservation.stage == Stage.RESERVED.name)
                && reservation.onlineCheckinStart?.let { now.toLocalDate() >= it.toLocalDate() } == true
                && reservation.onlineCheckinEnd?.let { now.toLocalDate() <= it.toLocalDate() } == true
    } else {
        if (accessStaysFeature) {
           reservation.stage != Stage.CANCELLED.name
        } else {
            reservation.stage == Stage.CHECKED_IN.name
        }
    }

    /**
     * Throws when isReservationValid fails, with an error type that names the mode: pre-check-in
     * unavailable, or not checked in. The callers turn it into a SearchReservationError.
     */
    private fun validateReservation(
        reservation: Reservation,
        now: LocalDateTime = LocalDateTime.now()
    ) {
        if (!isReservationValid(reservation, now)) {
            throw if (isPestanaPreCheckin) PestanaCheckinUnavailableError() else PestanaNotCheckedIn()
        }
    }

    /**
     * Shows Validating, logs in, and on success stores the LoggedIn state. skipReservationSearch
     * requires repo.state to be CheckedIn already, because its first value is cast to that type.
     * Any exception, including one from that cast or from getPestanaReservations, becomes a
     * LoginError that keeps the credentials so dismissError can refill the login form.
     */
    suspend fun pestanaLogin(
        credentials: PestanaLoginCredentials,
        skipReservationSearch: Boolean = false
    ) {

        uiState.onNext(CheckinNoniusViewState.Validating(title))
        try {
            val loginResponse = pestanaRepo.pestanaLogin(credentials).await()
            // Both conditions are required: an OK code without a profile counts as a failed login.
            if (loginResponse?.status?.cod == "OK" && loginResponse.profile != null) {
                val loginState = LoginPestanaState.LoggedIn(loginResponse.profile!!)
                pestanaRepo.updateLoginPestanaState(loginState)
                if (skipReservationSearch) {
                    uiState.onNext(
                        CheckinNoniusViewState.Success(
                            t("welcome_title") + " " + loginState.profile.nameWithTitle + "!",
                            (repo.state.blockingFirst() as CheckinNoniusState.CheckedIn).checkinData,
                            configs?.successMessage,
                            configs?.successContinueButton,
                            configs?.pendingIntent
                        )
                    )
                } else {
                    // A missing membership number is passed on as an empty string rather than
                    // stopping the flow.
                    getPestanaReservations(loginResponse.profile?.membershipnumber ?: "")
                }
            } else {
                // Every failed attempt sets NoLogin, whatever the earlier login state was.
                pestanaRepo.updateLoginPestanaState(LoginPestanaState.NoLogin)
                val description = pestanaLoginError(credentials, loginResponse?.status?.toString())
                uiState.onNext(CheckinNoniusViewState.Error(description))

            }
        } catch (e: Exception) {
            val description = pestanaLoginError(credentials, e.toString())
            uiState.onNext(CheckinNoniusViewState.Error(description))
        }
    }

    /**
     * The message is the error text, a non-breaking space and the configured url; when the repo is
     * not enabled the url part prints as "null", and a null error also prints as "null".
     */
    private fun pestanaLoginError(
        credentials: PestanaLoginCredentials,
        error: String? = null,
        throwable: Throwable? = null
    ): CheckinDialogError.LoginError {
        return CheckinDialogError.LoginError(
            "$error @\u00a0${pestanaRepo.enabledStateOrNull?.config?.url}",
            throwable,
            credentials
        )

    }

    /**
     * Shows Submitting, then PpgCheckInSuccess with the check-in data the repository returns.
     */
    suspend fun checkinPestana(
        reservation: Reservation,
        preCheckinData: PesCheckinFieldsData
    ) {
        uiState.onNext(CheckinNoniusViewState.Submitting(title))
        try {
            val checkedIn = repo.preCheckInPestana(reservation, preCheckinData).await()
            // A failed call becomes an Error carrying the form data so it can be restored.
            uiState.onNext(CheckinNoniusViewState.PpgCheckInSuccess(checkedIn.checkinData))
        } catch (e: Exception) {
            uiState.onNext(CheckinNoniusViewState.Error(e, preCheckinData))
        }
    }

    /**
     * Looks up one reservation by number and surname, with the hotel defaulting to pestanaID.
     * Lookup failures and validation failures both become a SearchReservationError carrying what
     * the user typed, which dismissError turns into a PestanaNewReservation form filled with those
     * values.
     */
    suspend fun searchPestanaReservationAndSwitchState(
        reservation: String,
        surname: String,
        hotelCode: String = pestanaID
    ) {
        try {
            val result = pestanaRepo.searchReservation(reservation, surname, hotelCode)
                .await()
            validateAndActOnPestanaReservation(result)

        } catch (e: Exception) {
            uiState.onNext(
                CheckinNoniusViewState.Error(
                    CheckinDialogError.SearchReservationError(
                        null, e, CheckinFieldsData(
                            reservation, surname
                        )
                    )
                )
            )
        }
    }

    /**
     * If the reservation is not valid for the current mode, this throws before any state is
     * pushed; the callers catch it.
     */
    private suspend fun validateAndActOnPestanaReservation(reservation: Reservation) {
        validateReservation(reservation)
        if (isPestanaPreCheckin) {
            uiState.onNext(
                CheckinNoniusViewState.PestanaPreCheckinForm(
                    PesCheckinFieldsData(
                        reservation.confirmationNumber,
                        reservation.guest?.lastname,
                        reservation
                    )
                )
            )
        } else if (accessStaysFeature) {

           // For YourStays, a checked-in stay is checked in locally; any other non-cancelled stay
           // is cached and its guest registered, and Success is shown with no check-in data.
           if (reservation.stage == Stage.CHECKED_IN.name) {
               performReservationCheckin(reservation)
           } else {
               // A cache failure is ignored so it cannot stop the flow.
               runCatching { pestanaRepo.addReservationToCache(reservation) }
               // Registration runs in the background: the Disposable is not kept, a failure is
               // only logged, and Success is pushed without waiting for it.
               userRepo.register(
                   createUser(
                       reservation.guest?.name ?: "",
                       null,
                       reservation.guest?.phone,
                       reservation.guest?.identity?.nationality?.name
                   )
               ).subscribe({}, { Log.w(TAG, "Error registering guest", it) })
               uiState.onNext(
                   CheckinNoniusViewState.Success(
                       t("welcome_title") + " " + reservation.guest?.nameWithTitle + "!",
                       null,
                       configs?.successMessage,
                       configs?.successContinueButton,
                       configs?.pendingIntent
                   )
               )
           }

        } else {
            performReservationCheckin(reservation)
        }
    }

    /**
     * Caches the reservation (failures ignored), checks it in through pestanaRepo against repo,
     * and shows Success with the resulting check-in data. It is not suspend and catches nothing
     * from checkIn, so such an exception reaches the caller, which reports it as a search error.
     */
    private fun performReservationCheckin(reservation: Reservation) {
        runCatching {
            pestanaRepo.addReservationToCache(reservation)
        }
        val stay = pestanaRepo.checkIn(repo, reservation)
        val state = CheckinNoniusViewState.Success(
            title = t("welcome_title") + " " + reservation.guest?.nameWithTitle + "!",
            checkinData = stay.checkinData,
            additionalMessage = configs?.successMessage,
            button = configs?.successContinueButton,
            pendingIntent = configs?.pendingIntent
        )
        uiState.onNext(state)
    }

    /**
     * Shows Validating and saves the typed fields before the server call, so after an error the
     * fallback in dismissError can refill the form from the store. A single stay is saved at once;
     * any other count, including zero, shows the stays list. If the response or its stays is null,
     * no new state is pushed and Validating stays on screen.
     */
    suspend fun checkin(reservation: CharSequence, lastName: CharSequence, roomNumber: CharSequence) {
        uiState.onNext(CheckinNoniusViewState.Validating(title))

        store.writeSync(CheckinFieldsData(reservation.toString(), lastName.toString(), roomNumber.toString()))
        try {
            val stayObject = repo.checkIn(reservation.toString(), lastName.toString(), roomNumber.toString()).await()
            stayObject?.stays?.run {
                if (size == 1) selectStay(first(), stayObject)
                else uiState.onNext(CheckinNoniusViewState.StaysList(stayObject))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error checkin [$reservation/$lastName/$roomNumber]", e)
            uiState.onNext(CheckinNoniusViewState.Error(e))
        }
    }

    /**
     * Validates a reservation picked from the list and acts on it; a failure carries empty
     * CheckinFieldsData, so dismissError opens a blank reservation form.
     */
    suspend fun selectReservation(reservation: Reservation) {
        try {
            validateAndActOnPestanaReservation(reservation)
        } catch (e: Exception) {
            uiState.onNext(
                CheckinNoniusViewState.Error(
                    CheckinDialogError.SearchReservationError(
                        null, e, CheckinFieldsData()
                    )
                )
            )
        }
    }

    /**
     * Only switches the screen to editing one guest; guestIndex and the edit data are passed
     * through for the view to use.
     */
    suspend fun selectGuest(
        guest: Guest,
        guestIndex: Int,
        reservationEditData: PesCheckinFieldsData
    ) {
        uiState.onNext(
            CheckinNoniusViewState.PestanaPreCheckInGuest(
                guest,
                guestIndex,
                reservationEditData
            )
        )
    }

    /**
     * Shows Validating and saves the chosen stay. No Success is pushed here, so the screen moves
     * on only if repo.state then changes and the disposable subscription maps that change, or if
     * saveCheckin throws.
     */
    fun selectStay(reservation: HubAuthenticationResponse, reservationData: CheckinNoniusRepository.CustomStayObject) {
        uiState.onNext(CheckinNoniusViewState.Validating(title))
        try {
            repo.saveCheckin(reservation, reservationData)
        } catch (e: Exception) {
            uiState.onNext(CheckinNoniusViewState.Error(e))
        }
    }

    /**
     * Takes the current state from uiState, which the BehaviorSubject supplies at once. Branch
     * order decides the return screen: a login error goes to login input with the earlier
     * credentials; a search error goes to the new-reservation form with the typed data; a
     * pre-check-in with more than one guest goes to its summary (a null count counts as 0);
     * anything else goes to the input form with the stored fields.
     */
    suspend fun dismissError(checkinData: PesCheckinFieldsData? = null) {
        val errorState = uiState.awaitFirst()
        if (errorState is CheckinNoniusViewState.Error) {
            val error = errorState.error
            when {
                error is CheckinDialogError.LoginError -> uiState.onNext(
                    CheckinNoniusViewState.Input(
                        title,
                        pestanaLoginData = error.credentials
                    )
                )
                error is CheckinDialogError.SearchReservationError -> uiState.onNext(
                    CheckinNoniusViewState.PestanaNewReservation(error.data)
                )
                checkinData != null && checkinData.reservationData?.totalGuests ?: 0 > 1 -> {
                    uiState.onNext(
                        CheckinNoniusViewState.PestanaPreCheckinSummary(
                           checkinData
                        )
                    )
                }
                else -> uiState.onNext(
                    CheckinNoniusViewState.Input(
                        title, loadStoredFieldData()
                    )
                )
            }
        } else {
            // Reached when the current screen is not an error: the state is left unchanged, and
            // the case is only logged and shown as a toast.
            Log.w(TAG, "Error state not handled: $errorState")
            CodeUtils.toast("Error state not handled: $errorState")
        }
    }

    private fun pushState(state: CheckinNoniusViewState) {
        uiState.onNext(state)
    }

    /**
     * Saved fields come first; without them, demo builds prefill the demo reservation id and other
     * builds start empty.
     */
    private suspend fun loadStoredFieldData(): CheckinFieldsData {
        return store.read() ?: CheckinFieldsData(
            if (AppObservables.isDemo) repo.demoReservationId else null
        )
    }

    companion object {
        /**
         * Tag for this class's log lines, also passed to subscribeErrors.
         */
        private val TAG = CheckinNoniusDialogFragmentViewModel::class.java.simpleName
    }
}
