/*
 * Tracks whether the guest can open their room door and publishes it as a stream of DoorLockStatus
 * values held in stateSubject. Each distinct DoorLockConfig emitted on configSubject, normally
 * through refreshDoorLockConfig, either pushes Disabled or pushes CheckingStatus, and every
 * CheckingStatus starts a check-in lookup whose result becomes NoCheckin, NotSetup or Ready. Room
 * or checkout changes send a Ready lock back to CheckingStatus, and resetCompletable does the same
 * for Ready or NotSetup, so the lookup runs again. setup() moves NotSetup to Ready, while
 * openDoor() and openDoorIntent() need Ready and pick their path from doorLockProvider.
 */
package com.zalletra.doorlock.integration

import android.content.Context
import android.content.Intent
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFResult
import com.renleren.common.extensions.doOnNextUI
import com.renleren.common.extensions.onErrorLog
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeInfRetryOnError
import com.renleren.common.extensions.subscribeLogs
import com.renleren.common.extensions.toCFResult
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinData
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinnonius.StayUpdateEvent
import com.zalletra.common.buildOkAlert
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.assaabloy.AssaAbloyGuestConfig
import com.zalletra.doorlock.assaabloy.AssaAbloySDKWrapper
import com.zalletra.doorlock.assaabloy.AssaAbloyWithBackendDoorLock
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStore
import com.zalletra.doorlock.dormakaba.DormakabaWithBackendDoorLock
import com.zalletra.doorlock.integration.DoorLockConfig.BackendDoorLockConfig
import com.zalletra.doorlock.integration.DoorLockStatus.CheckingStatus
import com.zalletra.doorlock.integration.DoorLockStatus.NoCheckin
import com.zalletra.doorlock.integration.DoorLockStatus.NotSetup
import com.zalletra.doorlock.integration.DoorLockStatus.Ready
import com.zalletra.doorlock.integration.jwm.JWMOpenDoorActivity
import com.zalletra.doorlock.integration.jwm.OpenDoorCallbackInterface
import com.zalletra.doorlock.integration.keystep.KeystepOpenDoorActivity
import com.zalletra.doorlock.jwm.JWMWithBackendDoorLock
import com.zalletra.doorlock.keystep.KeystepWithBackendDoorLock
import com.zalletra.serializeutils.makeStore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext
import org.koin.standalone.KoinComponent
import org.threeten.bp.OffsetDateTime
import java.util.Locale

class DoorLockManager(internal val checkinNoniusRepo: CheckinNoniusRepositoryInterface) : KoinComponent {
    /**
     * Holds the lock most recently built by createDoorLock; nothing else in this class assigns it.
     */
    private var doorLockInterface: DoorLockInterface? = null

    /**
     * Subscription that logs every status on the main thread, assigned in the second init block
     * and handed out by getLogs so a caller can dispose it.
     */
    private val logs: Disposable
    companion object {
        internal val TAG = DoorLockManager::class.java.simpleName
    }

    /**
     * Read once while the manager is constructed; later settings reach the manager only through
     * refreshDoorLockConfig.
     */
    private val entityConfig: EntityConfig.Status.Loaded? = EntityConfig.blockingGet

    // Falls back to "assaabloy" when the entity settings have no provider configured
    var doorLockProvider: DoorLockProviders = getDoorLockProvider(
        entityConfig?.settings?.let { settings ->
            (settings.additionalConfigs["doorlock_provider"] as String?)?.trim()?.takeIf { it.isNotEmpty() }
                ?: "assaabloy"
        }
    )

    /**
     * Matching ignores case through Locale.ROOT, so "JWM" gives JWM; null and any unknown name
     * such as "abc" give ASSA_ABLOY.
     */
    private fun getDoorLockProvider(provider: String?): DoorLockProviders {
        return when (provider?.toLowerCase(Locale.ROOT)) {
            "assaabloy" -> DoorLockProviders.ASSA_ABLOY
            "dormakaba" -> DoorLockProviders.DORMAKABA
            "loopkey" -> DoorLockProviders.LOOPKEY
            "salto" -> DoorLockProviders.SALTO
            "jwm" -> DoorLockProviders.JWM
            "keystep" -> DoorLockProviders.KEYSTEP
            else -> DoorLockProviders.ASSA_ABLOY
        }
    }

    /**
     * Runs after doorLockProvider is initialised, since Kotlin runs initialisers and init blocks
     * in declaration order.
     */
    init {
        Log.d("doorlock_debug", "**************** DoorLock CONFIG *********************")
        Log.d("doorlock_debug", entityConfig?.settings?.toString())
        Log.d("doorlock_debug", doorLockProvider.name)
        Log.d("doorlock_debug", "****************************************")
    }

    private val store = makeStore<DoorLockManagerData>()
    /**
     * A BehaviorSubject, so each new subscriber first receives the latest status; it has no value
     * until the first status is pushed.
     */
    private val stateSubject: BehaviorSubject<DoorLockStatus> = BehaviorSubject.create()
    fun getStateObs(): Observable<DoorLockStatus> = stateSubject
    init {
        logs = stateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogs(TAG, "state subject")
    }

    /**
     * Null until the first status has been pushed.
     */
    fun getStateValue(): DoorLockStatus? = stateSubject.value
    fun getLogs(): Disposable = logs

    /**
     * Set from the LoopKey credentials in checkStatus and cleared by resetCompletable.
     */
    private var roomPin: String? = null

    fun getRoomPin(): String? {
        return roomPin
    }

    fun setRoomPin(roomPin: String?) {
        this.roomPin = roomPin
    }

    private fun pushStatus(newStatus: DoorLockStatus) {
        AppObservables.log("DoorLockStatus: $newStatus"); stateSubject.onNext(newStatus)
    }

    /**
     * The apply block subscribes the pipeline to this subject once, at construction.
     * distinctUntilChanged ignores a config equal to the previous one, and switchMapCompletable
     * disposes the pipeline of the previous config when a new one arrives. Pushing CheckingStatus
     * before subscribing to stateSubject matters: the BehaviorSubject replays that value to the
     * new subscriber, which starts the first check-in lookup at once.
     */
    internal val configSubject: BehaviorSubject<DoorLockConfig> = BehaviorSubject.create<DoorLockConfig>().apply {
        distinctUntilChanged()
            .switchMapCompletable { config: DoorLockConfig ->
                if (!config.enabled) {
                    Log.r(TAG, "Config changed to $config")
                    val newStatus: DoorLockStatus = DoorLockStatus.Disabled
                    AppObservables.log("DoorLockStatus: $newStatus"); stateSubject.onNext(newStatus)
                    Completable.complete()
                } else {
                    Log.r(TAG, "Config changed to $config...")
                    stateSubject.onNext(CheckingStatus)
                    // Re-evaluates the check-in whenever the status goes back to CheckingStatus
                    stateSubject.concatMapCompletable { newState ->
                        if (newState == CheckingStatus) {
                            checkinNoniusRepo.statusWithRoomCheck()
                                .doOnNextUI { onConfigAndCheckin(config, it) }
                                .ignoreElements()
                        } else {
                            Completable.complete()
                        }
                    }
                }
            }
            .subscribeInfRetryOnError(TAG, "OnConfig")
    }

    /**
     * The provider is updated before the config is loaded so that the doorLock and guestConfig
     * built for the new config use it. Nothing runs until the returned Completable is subscribed,
     * and configSubject only receives the loaded config on success.
     */
    fun refreshDoorLockConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable {
        doorLockProvider = getDoorLockProvider(
            (entitySettings.additionalConfigs["doorlock_provider"] as String?)?.trim()?.takeIf { it.isNotEmpty() }
                ?: "assaabloy"
        )
        return DoorLockConfigLoader.loadConfig(entitySettings)
            .doOnSuccess { configSubject.onNext(it) }
            .ignoreElement()
    }

    /**
     * Reacts to stay updates on the main thread. Only a Ready status is reset: pushing
     * CheckingStatus makes the config pipeline repeat the check-in lookup, and the old lock's
     * signOut is then subscribed as part of the chain. If no status exists yet, firstOrError fails
     * and the error goes to subscribeErrors.
     */
    init {
        checkinNoniusRepo.stayUpdateEventPublisher
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Log.v(TAG, "stayUpdateSubject subscribe -> new event: $it")
                when (it) {
                    StayUpdateEvent.RoomChange,
                    StayUpdateEvent.CheckoutDateChange -> {
                        getStateObs().firstOrError()
                            .flatMapCompletable { currentStatus ->
                                Log.r(TAG, "resetOnStayChange: $it  $currentStatus")
                                when (currentStatus) {
                                    is Ready -> {
                                        val newStatus = CheckingStatus
                                        AppObservables.log("DoorLockStatus: $newStatus")
                                        stateSubject.onNext(newStatus)
                                        currentStatus.doorLock.signOut()
                                    }
                                    else -> Completable.complete()
                                }
                            }
                            .subscribeErrors(TAG, "reset on stay change")
                    }
                    else -> {
                    }
                }
            }
            .subscribeErrors(TAG, "checkinNoniusRepo.stayUpdateSubject")
    }

    fun openSetup(context: Context) {
        val intent = openSetupIntent(context)
        context.startActivity(intent)
    }

    /**
     * Used directly by callers that start the activity themselves; openSetup wraps it.
     */
    fun openSetupIntent(context: Context): Intent {
        return Intent(context, SetupDoorLockActivity::class.java)
    }

    /**
     * Intent for the activity that lets the user open the door with the current provider.
     * Returns null (after showing an alert) when the door lock is not ready.
     */
    fun openDoorIntent(context: Context): Intent? {
        // Takes the latest status without waiting. With none pushed yet (no config loaded), the
        // Single fails with NoSuchElementException, which shows the alert below.
        val result = Maybe.fromCallable<DoorLockStatus> { getStateValue() }.toSingle()
            .map { status ->
                when (status) {
                    is Ready -> if (doorLockProvider == DoorLockProviders.JWM) {
                            // JWM and Keystep have their own activities; every other provider uses
                            // OpenDoorDialogActivity.
                            return@map Intent(context, JWMOpenDoorActivity::class.java)
                        } else if (doorLockProvider == DoorLockProviders.KEYSTEP) {
                            return@map Intent(context, KeystepOpenDoorActivity::class.java)
                        } else {
                            return@map Intent(context, OpenDoorDialogActivity::class.java)
                        }
                    else -> {
                        // Any status other than Ready ends up in the alert below, and the method
                        // returns null.
                        throw IllegalStateException("DoorLockState $status is not supported by openDoor()")
                    }
                }
            }
            .onErrorLog(TAG, "openDoorIntent")
            .doOnError { e ->
                context.buildOkAlert(
                    t("Label_wdaa_error_occurred_try_later"),
                    if (AppObservables.build.isDebug || AppObservables.isDemo) e.toSimpleAlertStr() + "\n\n[$e]" else e.toSimpleAlertStr()
                ).show()
            }
            .toCFResult().blockingGet()
        // No scheduler is used in the chain, so blockingGet finishes on the calling thread, after
        // any alert has been shown.
        return when (result) {
            is CFResult.Success -> result.value
            is CFResult.Failure -> null
        }
    }

    /**
     * Must be assigned before openDoor runs for JWM or Keystep, or before cancelScan; otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var openDoorCallbackInterfaceListener: OpenDoorCallbackInterface

    suspend fun openDoor(): Boolean {
        // Returns the current status at once if there is one; otherwise it suspends until the
        // first status is pushed.
        val status: DoorLockStatus = getStateObs().awaitFirst()
        if (status !is Ready)
            throw IllegalStateException("openDoor() requires DoorLockState to be 'Ready' but it's '$status'!")

        val result: Boolean
        if (doorLockProvider == DoorLockProviders.JWM) {
            // The cast assumes the Ready lock was built for the current doorLockProvider. Missing
            // credential fields are passed as empty strings, and the last argument is null.
            val currentCredentials = (status.doorLock as JWMWithBackendDoorLock).currentCredentials
            result = openDoorCallbackInterfaceListener.openDoor(
                currentCredentials?.key ?: "", currentCredentials?.shortKey ?: "", currentCredentials?.bluetoothName ?: "",
                currentCredentials?.checkinDate ?: "",
                currentCredentials?.checkoutDate ?: "",
                null
            ).doOnSuccess {
                Log.r(TAG, "OpenDoor:$it")
            }.doOnError {
                Log.r(TAG, "OpenDoor-Error", it)
            }.await()
        } else if (doorLockProvider == DoorLockProviders.KEYSTEP) {
            // Keystep only needs the key email, so the other arguments are passed as empty
            // strings.
            val currentKeyEmail = (status.doorLock as KeystepWithBackendDoorLock).keyEmail
            result = openDoorCallbackInterfaceListener.openDoor(
                "", "", "", "",
                "", currentKeyEmail
            ).doOnSuccess {
                Log.r(TAG, "OpenDoor:$it")
            }.doOnError {
                Log.r(TAG, "OpenDoor-Error", it)
            }.await()
        } else {
            // Other providers open through the lock itself; its Single's error is rethrown by
            // await.
            result = status.doorLock.openDoor().doOnSuccess {
                Log.r(TAG, "OpenDoor:$it")
            }.doOnError {
                Log.r(TAG, "OpenDoor-Error", it)
            }.await()
        }
        return result
    }

    suspend fun cancelScan() {
        openDoorCallbackInterfaceListener.cancelScan()
    }

    /**
     * Only valid while the status is NotSetup; any other status throws IllegalArgumentException.
     * After the lock's setup completes, Ready is pushed with the same lock instance, and a setup
     * error is thrown by await to the caller.
     */
    suspend fun setup() {
        val status: DoorLockStatus = getStateObs().awaitFirst()

        val doorLock: DoorLockInterface = (status as? NotSetup)?.doorLock
            ?: throw IllegalArgumentException("DoorLock state is $status. It has to be 'NotSetup'")

        doorLock.setup()
            .doOnComplete {
                val newStatus = Ready(doorLock)
                AppObservables.log("DoorLockStatus: $newStatus"); stateSubject.onNext(newStatus)
            }
            .doOnError { e -> throw e }
            .await()
    }

    /**
     * Clearing the store and the pin happens at call time, even if the Completable is never
     * subscribed. A Ready or NotSetup lock goes back to CheckingStatus, which starts a new lookup,
     * and signs out; for any other status only the BackendStore is cleared.
     */
    internal fun resetCompletable(): Completable {
        store.clear()
        roomPin = null
        return getStateObs().firstOrError().flatMapCompletable {
            when (it) {
                is Ready -> {
                    val status = CheckingStatus
                    AppObservables.log("DoorLockStatus: $status")
                    stateSubject.onNext(status)
                    it.doorLock.signOut()
                }
                is NotSetup -> {
                    val status = CheckingStatus
                    AppObservables.log("DoorLockStatus: $status")
                    stateSubject.onNext(status)
                    it.doorLock.signOut()
                }
                else -> Completable.fromCallable { BackendStore(CFApp.storedContext).clear() }
            }
        }
    }

    /**
     * Fire-and-forget: errors are only logged.
     */
    fun reset() {
        Log.r(TAG, "Reseting DoorLock...")
        resetCompletable().subscribeErrors(TAG, "Reset")
    }

    /**
     * Called on the UI thread by the config pipeline for each check-in state seen while the status
     * is CheckingStatus.
     */
    internal fun onConfigAndCheckin(config: DoorLockConfig, state: CheckinNoniusState) {
        Log.r(TAG, "onConfigAndCheckin: $config  •  $state")

        when (state) {
            is CheckinNoniusState.NoCheckin -> {
                // Clears stored data and the pin before NoCheckin is pushed.
                reset()
                val newStatus = NoCheckin
                AppObservables.log("DoorLockStatus: $newStatus"); stateSubject.onNext(newStatus)

            }
            is CheckinNoniusState.CheckedIn -> {
                // The check suspends on the lock, so it runs in a coroutine. Its result is pushed
                // on the main thread, like the other statuses, and only while config is still the
                // current one, so a check that a config change made stale is dropped.
                GlobalScope.launch {
                    checkStatus(config, state.checkinData).apply {
                        withContext(Dispatchers.Main) {
                            if (configSubject.value == config) { AppObservables.log("DoorLockStatus: ${this@apply}"); stateSubject.onNext(this@apply) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always returns Ready or NotSetup; a failing isReady counts as not ready. Dormakaba locks
     * first run setupOnStart, and a failure there is only logged so the readiness check still
     * runs. NotSetup keeps the guestConfig for the later setup() call.
     */
    private suspend fun checkStatus(config: DoorLockConfig, checkinData: CheckinData): DoorLockStatus {
        val (doorLock, guestConfig) = createDoorLock(config, checkinData)

        // A guest config without LoopKey credentials sets the pin back to null.
        setRoomPin(guestConfig.loopKeyCredentials?.roomPin)
        if (doorLock is DormakabaWithBackendDoorLock) {
            try {
                doorLock.setupOnStart().await()
            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }
        }

        val isReady = try {
            doorLock.isReady().await()
        } catch (e: Exception) {
            false
        }

        return if (isReady) Ready(doorLock) else NotSetup(doorLock, guestConfig)
    }

    /**
     * Always builds an AssaAbloy lock, whatever doorLockProvider is, and needs the current config
     * to be a BackendDoorLockConfig. Without a deviceId argument, the one saved in the store is
     * used.
     */
    suspend fun createTestDoorLock( checkinDate: OffsetDateTime,
                                    checkoutDate: OffsetDateTime,
                                    room: String, deviceId : String? = null
    ): Pair<DoorLockInterface, DoorLockGuestConfig> {
        val config: DoorLockConfig? = configSubject.value
        if (config !is BackendDoorLockConfig) throw IllegalArgumentException("DoorLockConfig is invalid! [$config]")


        val sDeviceId = deviceId  ?: store.read(DoorLockManagerData())!!.deviceId
        val doorLockGuestConfig = AssaAbloyGuestConfig(checkinDate, checkoutDate, room, sDeviceId)
        val doorLock = AssaAbloyWithBackendDoorLock(BackendApiClient(config.backendConfig), doorLockGuestConfig, AssaAbloySDKWrapper(CFApp.storedContext), BackendStore(CFApp.storedContext))
        return doorLock to doorLockGuestConfig
    }

    private suspend fun createDoorLock(config: DoorLockConfig, checkinData: CheckinData): Pair<DoorLockInterface, DoorLockGuestConfig> {
        if (!config.enabled)
            throw IllegalArgumentException("Can't check status for a disabled DoorLockConfig.")

        val storeData = store.read(DoorLockManagerData())!!

        // The when has no else branch, so Disabled and BackendDoorLockConfig cover every
        // DoorLockConfig.
        return when (config) {
            DoorLockConfig.Disabled -> throw IllegalStateException("Config is disabled.")
            is BackendDoorLockConfig -> config.createDoorLock(checkinData, storeData)
        }
    }

    /**
     * The guest config and the lock are both built for the current doorLockProvider. If the
     * factory returns no lock, the !! throws a NullPointerException here.
     */
    private fun BackendDoorLockConfig.createDoorLock(checkinData: CheckinData, storedData: DoorLockManagerData): Pair<DoorLockInterface, DoorLockGuestConfig> {
        val guestConfig = GuestConfigFactory(checkinData, storedData).makeGuestConfig(doorLockProvider)
        val doorLock = ProviderFactory(backendConfig, guestConfig).makeDoorLock(doorLockProvider)
        doorLockInterface = doorLock
        return doorLock!! to guestConfig
    }
}
