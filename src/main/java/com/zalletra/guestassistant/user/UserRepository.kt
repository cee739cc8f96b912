/*
 * Keeps the stored guest user in step with the server. createUser builds new users: it trims text
 * fields to null when blank and truncates dates to whole seconds. It falls back from the PMS
 * reservation number to the reservation number, and it fails if EntityConfig lacks an app or
 * entity id. UserRepository maps each stored user's status to a RegistrationStateMachine state
 * held in a BehaviorSubject. A loop switch-maps the latest state to a Single that calls the server
 * or watches the store, and it feeds results back into the same subject. Callers only write
 * locally; syncing follows from the stored change.
 */
package com.zalletra.guestassistant.user

import android.location.Location
import com.renleren.common.utils.CFLocation
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.CheckoutRequestState
import com.zalletra.guestassistant.CheckoutStatus
import com.zalletra.guestassistant.Coord
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.temporal.ChronoUnit
import java.util.UUID
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.UserStatus
import com.zalletra.app.retryIoExceptionsWithInternetSecs
import com.zalletra.guestassistant.user.RegistrationStateMachine.NoUser
import com.zalletra.guestassistant.user.RegistrationStateMachine.Registered
import com.zalletra.guestassistant.user.RegistrationStateMachine.Registering
import com.zalletra.guestassistant.user.RegistrationStateMachine.Updating
import io.reactivex.Completable
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/** Creates a [User] object with correct values from the Entity, App, Settings and the provided values.  */
fun createUser(
    name: String,
    email: String? = null,
    phone: String? = null,
    countryCode: String? = null,
    checkinDate: OffsetDateTime? = null,
    checkoutDate: OffsetDateTime? = null,
    location: Location? = AppObservables.system.lastLocation ?: CFLocation(0.0, 0.0),
    isDemo: Boolean = AppObservables.isDemo,
    room: String? = null,
    reservationName: String? = null,
    reservationNumber: String? = null,
    pmsReservationNumber: String? = null,
    roomValidated: Boolean = false,
    isPreCheckinValidated: Boolean = false,
    accountId: String? = null,
    sessionId: Long? = null,
    numberOfGuests: Int? = null,
    guestLastName: String? = null,
    checkoutStatus: CheckoutStatus = CheckoutStatus(CheckoutRequestState.UNAVAILABLE, null, null, null),
) =
    User(
        code = UUID.randomUUID().toString(),
        name = name.trim().takeIf { it.isNotEmpty() },
        email = email?.trim()?.takeIf { it.isNotEmpty() },
        phone = phone?.trim()?.takeIf { it.isNotEmpty() },
        appId = EntityConfig.appId!!,
        entityId = EntityConfig.entityId!!,
        checkInDate = checkinDate?.truncatedTo(ChronoUnit.SECONDS),
        checkOutDate = checkoutDate?.truncatedTo(ChronoUnit.SECONDS),
        checkinLocation = location?.let { Coord(it) },
        language = AppObservables.currentLanguage.value?.code,
        isDemo = isDemo,
        countryIsoCode = countryCode,
        room = room?.trim()?.takeIf { it.isNotEmpty() },
        reservationName = reservationName,
        reservationNumber = reservationNumber,
        pmsReservationNumber = pmsReservationNumber ?: reservationNumber,
        roomValidated = roomValidated,
        isPreCheckinValidated = isPreCheckinValidated,
        accountId = accountId,
        sessionId = sessionId,
        numberOfGuests = numberOfGuests,
        guestLastName = guestLastName,
        checkoutStatus = checkoutStatus,
    )

/**
 * Constructing one subscribes both the status mapping and the state loop in init, so syncing
 * starts immediately.
 */
class UserRepository(
        val remote: UserRemoteRepository,
        val local: UserLocalRepository
) : UserRepositoryInterface {


    companion object {
        private val TAG = UserRepository::class.java.simpleName
        private val TAG_FSM = "$TAG.RegistrationFSM"

        // Logs a subscription, noting when it happens on the main thread
        private fun logOnSubscribe(tag: String, msg: String) = Consumer<Disposable> {
            Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
        }

        private fun logOnDispose(tag: String, msg: String) = Action {
            Log.v(tag, "$msg [Disposed]")
        }

        private fun logOnComplete(tag: String, msg: String) = Action {
            Log.d(tag, "$msg: completed")
        }

        // Logs an error, listing each inner exception of a CompositeException
        private fun logOnError(tag: String, msg: String) = Consumer<Throwable> { e ->
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                for (inner in e.exceptions) {
                    // Each inner exception is logged with its own stack trace, indented under the
                    // summary line.
                    Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
                }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        }

        private fun <T> logOnEach(tag: String, msg: String) = Consumer<Notification<T>> { notification ->
            if (notification.isOnNext) {
                Log.d(tag, "$msg [Next: ${notification.value}]")
            } else if (notification.isOnError) {
                Log.d(tag, "$msg [Error: ${notification.error}]")
            } else if (notification.isOnComplete) {
                Log.v(tag, "$msg [Completed]")
            } else {
                TODO()
            }
        }
    }

    // Holds the current registration state. It is fed by the stored-user status mapping and by the
    // loop's own results, and it replays the latest state when the loop resubscribes.
    val registrationStateMachineSubject: BehaviorSubject<RegistrationStateMachine>
    // Subscription to the running state loop; disposing it stops all syncing with the server.
    val stateMachineLooper: Disposable

    init {

        // Created before either subscription, so both producers push into the same subject.
        registrationStateMachineSubject = BehaviorSubject.create()

        // This mapping subscribes first, so every stored-user change reaches the subject as a
        // state, even while the loop is busy. For example, a stored user with status NeedsUpdate
        // becomes Updating(user).
        local.userObservable.map {
            when (it.status) {
                UserStatus.NoData -> NoUser
                UserStatus.NeedsRegistration -> Registering(it)
                UserStatus.Registered -> Registered(it)
                UserStatus.NeedsUpdate -> Updating(it)
            }
        }.doOnNext { registrationStateMachineSubject.onNext(it) }
                .let { if (canLog) it.doOnSubscribe(logOnSubscribe(TAG, "Registration Init")) else it }
                .subscribe(Functions.emptyConsumer(), logOnError(TAG, "Registration Init"), logOnComplete(TAG, "Registration Init"))

        // switchMapSingle disposes the Single of the previous state whenever a new state arrives,
        // so only the latest state's work runs.
        val machineLoop = registrationStateMachineSubject
                .let { subject ->
                    if (canLog) {
                        subject.doOnEach(logOnEach<RegistrationStateMachine>(TAG_FSM, "Subject"))
                                .doOnDispose(logOnDispose(TAG_FSM, "Subject"))
                                .doOnSubscribe(logOnSubscribe(TAG_FSM, "Subject"))
                    } else {
                        subject
                    }
                }
                .switchMapSingle {
                    // NoUser never emits, so only a stored change pushed by the init mapping moves
                    // it on. Registered watches the replaying store stream and fires as soon as
                    // the stored user differs in registrationTriggeringFields or is flagged
                    // modifiedLocally. It yields NoUser for User.NONE and Updating otherwise.
                    when (it) {
                        is NoUser -> Single.never<RegistrationStateMachine>()
                        is Registering -> {

                            // The request's disposable is handed to the emitter, so switching to a
                            // newer state cancels the request and its retries.
                            Single.create<RegistrationStateMachine> { emitter ->

                                val registration = remote.register(it.user)
                                        .doOnError { Log.w(TAG_FSM, "Registration failed [Will change `code`]", it) }
                                        .flatMapCompletable {
                                            // local.register writes the server's user and
                                            // completes once the store reports the write. The
                                            // resulting status change then reaches the subject
                                            // through the init mapping.
                                            local.register(it)
                                        }
                                        .doOnError { e -> Log.w(TAG_FSM, "Registering2 [Error: $e]", e) }
                                        .retryIoExceptionsWithInternetSecs(TAG_FSM, "Registering: Remote Request", TimeUnit.SECONDS)
                                        // Once the request gives up, fall back to NoUser
                                        .doOnError { _ -> emitter.onSuccess(NoUser) }
                                        .let { if (canLog) it.doOnSubscribe(logOnSubscribe(TAG_FSM, "Registering")) else it }
                                        .let { if (canLog) it.doOnDispose(logOnDispose(TAG_FSM, "Registering")) else it }

                                // Success only completes. The emitter is called solely by the
                                // error path above, which turns a failure that outlasts the
                                // retries into NoUser.
                                val disposable = registration.subscribe(Functions.EMPTY_ACTION, logOnError(TAG_FSM, "Registering"))
                                emitter.setDisposable(disposable)
                            }
                        }
                        is Updating -> {

                            Single.create<RegistrationStateMachine> { emitter ->

                                val updated = remote.updateProfile(it.user)
                                        .flatMap {
                                            // Cleared before saving so that the stored user no
                                            // longer reads as locally modified to the Registered
                                            // watcher.
                                            it.modifiedLocally = false
                                            local.register(it).toSingleDefault(Registered(it))
                                        }
                                        .retryIoExceptionsWithInternetSecs(TAG_FSM, "Updating: Request")
                                        .let { if (canLog) it.doOnSubscribe(logOnSubscribe(TAG_FSM, "Updating")) else it }
                                        .let { if (canLog) it.doOnDispose(logOnDispose(TAG_FSM, "Updating")) else it }

                                // The emitter is not called here, and Registered(it) goes to an
                                // empty consumer, so the next state arrives from the stored-user
                                // stream after the write.
                                val disposable = updated.subscribe(Functions.emptyConsumer(), logOnError(TAG_FSM, "Updating"))
                                emitter.setDisposable(disposable)
                            }

                        }
                        is Registered ->
                            // Keep an eye in case the user changed
                            local.userObservable
                                    .filter { stored -> it.user.registrationTriggeringFields != stored.registrationTriggeringFields || stored.modifiedLocally }
                                    .firstOrError()
                                    .map { stored -> if (stored == User.NONE) NoUser else Updating(stored) }
                    }
                }.doOnNext {
                    // Pushing the result back into the subject re-enters switchMapSingle, which
                    // closes the loop. The log reads the previous state from the subject before it
                    // is replaced.
                    Log.r(TAG_FSM, "Registration SM: ${registrationStateMachineSubject.value} -> $it")
                    registrationStateMachineSubject.onNext(it)
                }

        // Elements are ignored because the work happens in doOnNext. retry() resubscribes after
        // any error, and the BehaviorSubject then replays the latest state, so the loop resumes
        // from that state.
        stateMachineLooper = machineLoop
                .ignoreElements()
                .doOnError(logOnError(TAG_FSM, "Registration State Machine"))
                .retry()
                .let { if (canLog) it.doOnSubscribe(logOnSubscribe(TAG_FSM, "Registration State Machine")) else it }
                .let { if (canLog) it.doOnDispose(logOnDispose(TAG_FSM, "Registration State Machine")) else it }
                .subscribe(logOnComplete(TAG_FSM, "Registration State Machine"), logOnError(TAG_FSM, "Registration State Machine"))


    }

    // defer runs the checks at subscription, so invalid input arrives as onError instead of being
    // thrown by this call. The passed user is mutated before it is stored.
    override fun register(user: User): Completable = Completable.defer {

        // A name of only spaces trims to empty and fails here; the trimmed value is only checked,
        // not stored.
        user.name?.trim()?.takeIf(String::isNotEmpty) ?: throw IllegalArgumentException("Name is required!")
        if (user.entityId <= 0) throw IllegalArgumentException("Entity ID [${user.entityId}] is not valid!")
        if (user.appId <= 0) throw IllegalArgumentException("AppId [${user.appId}] is not valid!")

        // A user without a code gets a random UUID, and modifiedLocally marks it so that a
        // Registered watcher moves to Updating.
        if (user.code == null) user.code = UUID.randomUUID().toString()
        user.modifiedLocally = true

        // Only writes locally; completion means the store reported the write, not that the server
        // accepted it.
        local.register(user)
    }

    @CheckReturnValue
    override fun clearUser(): Completable = local.clearUser()

    // The flags and the user stream come straight from the local store.
    override val hasRegisteredUser: Boolean get() = local.hasRegisteredUser
    override val hasUser: Boolean get() = local.hasUser
    override val userObservable: Observable<User> get() = local.userObservable

}
