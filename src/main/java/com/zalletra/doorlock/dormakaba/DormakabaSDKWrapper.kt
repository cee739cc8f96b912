/*
 * Wraps the LEGIC mobile SDK and drives a mobile door key from SDK start to a usable key, through
 * a reactive state machine. Five status streams (SDK, both registration phases, synchronization,
 * key) are combined into one status, and each new status starts the SDK call for the next step.
 * The SDK answers asynchronously through the listener overrides, which push new statuses and so
 * move the machine on. Once a key is found, activateCardDorkomaba sends it to the lock over BLE,
 * and readerLcMessageEvent turns the lock's reply into an unlocked or rejected lock status.
 * Unregistering calls resetState, which puts every stream back to its start.
 */
package com.zalletra.doorlock.dormakaba

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.renleren.common.extensions.debugLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.dormakaba.DormakabaUtils.DormakabaStatus
import com.zalletra.doorlock.dormakaba.DormakabaUtils.DormakabaStatus.NotReady
import com.legic.mobile.sdk.api.exception.LegicMobileSdkException
import com.legic.mobile.sdk.api.listener.LegicMobileSdkEventListener
import com.legic.mobile.sdk.api.listener.LegicMobileSdkPasswordEventListener
import com.legic.mobile.sdk.api.listener.LegicMobileSdkRegistrationEventListener
import com.legic.mobile.sdk.api.listener.LegicMobileSdkSynchronizeEventListener
import com.legic.mobile.sdk.api.listener.LegicNeonFileEventListener
import com.legic.mobile.sdk.api.listener.LegicReaderEventListener
import com.legic.mobile.sdk.api.types.LcMessageMode
import com.legic.mobile.sdk.api.types.LegicMobileSdkFileAddressingMode
import com.legic.mobile.sdk.api.types.LegicMobileSdkPushType
import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus
import com.legic.mobile.sdk.api.types.LegicNeonFile
import com.legic.mobile.sdk.api.types.LegicNeonFileDefaultMode
import com.legic.mobile.sdk.api.types.LegicNeonFileState
import com.legic.mobile.sdk.api.types.RfInterface
import com.legic.mobile.sdk.api.types.RfInterfaceState
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

/**
 * Registers itself as every SDK listener in registerListeners, so all SDK callbacks land on this
 * one instance and share its fields with the state machine.
 */
class DormakabaSDKWrapper(private val context: Context, private val registrationConfigs: DormakabaRegistrationConfigs, private val storage: BackendStoreInterface) : DormakabaUtils(), LegicMobileSdkSynchronizeEventListener, LegicMobileSdkRegistrationEventListener, LegicReaderEventListener, LegicNeonFileEventListener, LegicMobileSdkPasswordEventListener, LegicMobileSdkEventListener {

    /**
     * Holds a one-based position in the SDK file list, so a stored null means no key has been
     * chosen. The setter stores null for zero or negative values. getCardsDormakaba sets it and
     * activateCardDorkomaba reads it.
     */
    private var doormakabaActiveIndex: Int? = null
        set(value) {
            var index = value
            if (index != null && index <= 0) {
                IllegalArgumentException("Trying to set a negative Index on doormakabaActiveIndex while the value should be null or a positive number.")
                index = null
            }
            field = index
        }
    /**
     * Taken from the stored setup id at construction. initSdk refuses to start while it is null or
     * empty, and completeRegister sends it to the SDK.
     */
    var credentialToken: String? = storage.setupId?.toString()
    /**
     * Set true when getCardsDormakaba finds a key. Only the unregister-success callback sets it
     * back to false.
     */
    var foundKey = false

    /**
     * Must be set before the state machine reaches KeyNotDeployed with no stored keyId, because
     * that branch dereferences it with !!.
     */
    var backendApi: BackendApiClient? = null

    var guestConfig : DoorLockGuestConfig? = null


    /**
     * Built once on first access. Each input is passed through distinctUntilChanged, so pushing
     * the same value again does not start a new step. Because the chain uses switchMapCompletable,
     * a new combined status cancels the step still running for the previous one. The stream
     * completes when onComplete fires on Ready, and it fails with a timeout after 200 seconds
     * without completing. onComplete is shared by every subscription, so any subscription made
     * after Ready has been reached completes at once.
     */
    val enabledStateMachine: Completable by lazy {
        val onComplete = CompletableSubject.create()

        Observables.combineLatest(sDKStatusSubject
                .distinctUntilChanged()
                .debugLog("doorlock_debug", "SDK_Status"),
                registrationStatusPhase1Subject
                        .distinctUntilChanged()
                        .debugLog("doorlock_debug", "registrationStatus_Phase1"),
                registrationStatusPhase2Subject
                        .distinctUntilChanged()
                        .debugLog("doorlock_debug", "registrationStatus_Phase2"),
                syncStatusSubject
                        .distinctUntilChanged()
                        .debugLog("doorlock_debug", "syncStatusSubject"),
                keyStatusSubject
                        .distinctUntilChanged()
                        .debugLog("doorlock_debug", "keyStatusSubject")
        ) { sdkStatusState: SDKStatus,
            registrationPhase1Status: BackendRegistrationStartStatus,
            registrationPhase2Status: BackendRegistrationStartStatus,
            synchronizationStatus: SynchronizationStatus,
            keyStatus: KeyStatus ->

            howWorldLooksLike(sdkStatusState, registrationPhase1Status, registrationPhase2Status, synchronizationStatus, keyStatus)
        }
                .debugLog("doorlock_debug", "*********************************  New State in StateMachine ****************************")
                .switchMapCompletable {

                    // A throw inside this mapper is delivered as an error of the whole
                    // Completable, so the failed-registration and unknown statuses end the stream
                    // in error.
                    when (it) {
                        is NotReady.SdkNotStarted -> initSdk()
                        is NotReady.Phase1RegistrationNotDone -> initiateRegistration()
                        is NotReady.Phase1RegistrationFailed -> throw IllegalStateException("Phase1 Registration Failed")
                        is NotReady.Phase2RegistrationNotDone -> completeRegister()
                        is NotReady.Phase2RegistrationFailed -> throw IllegalStateException("Phase2 Registration Failed")
                        is NotReady.SynchronizationNotDone -> activateBleInterface().andThen(synchroniseMobileKeys())
                        is NotReady.SynchronizationRunning -> Completable.complete()
                        is NotReady.KeyNotDeployed -> if (storage.keyId == null) getCredentialId(backendApi!!, guestConfig!!, storage).flatMapCompletable {
                            // Reached only when no keyId is stored. The credential id is fetched
                            // first with backendApi, guestConfig and storage; both !! operands
                            // throw if they are unset.
                            Log.d("doorlock_debug", "CredentialId is received!")
                            // Pushes NOT_STARTED as the synchronization status after the
                            // credential id arrives. If that status was already NOT_STARTED,
                            // distinctUntilChanged drops it.
                            pushStateSynch(SynchronizationStatus.NOT_STARTED)
                            Completable.complete()
                        } else getCardsDormakaba()
                        is NotReady.KeyDeployingINProgress -> synchroniseMobileKeys().andThen(getCardsDormakaba())
                        is NotReady.KeyNotFound -> {
                            onComplete.onErrorComplete()
                            // Ends the state machine in error when the file scan found no deployed
                            // or deploying key.
                            Completable.error(IllegalStateException("Key Not Found!"))
                        }
                        is DormakabaStatus.Ready -> {
                            // Completing the shared subject triggers takeUntil, so the state
                            // machine completes normally here.
                            onComplete.onComplete()
                            Completable.complete()
                        }
                        else -> throw IllegalStateException("Key Not Found!")
                    }
                }.takeUntil(onComplete).timeout(200L, TimeUnit.SECONDS)
    }

    private fun isReadyForInitialization(): Boolean {
        // Checks only the credential token, even though initSdk's error message also names the
        // server URL.
        return !credentialToken.isNullOrEmpty()
    }

    @Throws(LegicMobileSdkException::class)
    fun isRegisteredToBackend(): Boolean {
        // Reads mManager directly, so it throws if called before initSdk has assigned mManager.
        return mManager.isRegisteredToBackend
    }

    /**
     * Turns on LC project addressing and then activates BLE, but only when the device supports BLE
     * and it is not already active.
     */
    private fun activateBleInterface(): Completable = Completable.fromAction {
        try {
            mManager.setLcProjectAddressingMode(true)
            if (mManager.isRfInterfaceSupported(RfInterface.BLE) && !mManager.isRfInterfaceActive(RfInterface.BLE)) {
                mManager.activateRfInterface(RfInterface.BLE)
            }
        } catch (e: Error) {
            Completable.error(e)
        }
    }

    /**
     * The returned Completable finishes as soon as the start has been handed off. STARTED is
     * reported later, either right away if the SDK is already running or from the UI-thread
     * runnable.
     */
    private fun initSdk(): Completable {

        return Completable.fromAction {
            Log.d("doorlock_debug", "Initialize Dormakaba SDK...")

            if (!isReadyForInitialization()) {
                Log.d("doorlock_debug", "Error in values of token=$credentialToken " +
                        " or  dormakabaBkServerUrl=${registrationConfigs.serverUrl} ")
                throw NullPointerException("None of the following should be empty or null: " +
                        "token=$credentialToken " +
                        " and  dormakabaBkServerUrl=${registrationConfigs.serverUrl} ")
            } else {
                // mManager must be assigned before registerListeners, which registers on it, and
                // before the isStarted check.
                mManager = getSdkManager(context)
                registerListeners()
                if (mManager.isStarted) {
                    pushStateSdkStatus(newStatus = SDKStatus.STARTED)
                    Completable.complete()
                } else {
                    // Starting is passed to CodeUtils.runOnUIThread. If the start fails, no
                    // STARTED status is pushed, so the machine stays at SdkNotStarted until the
                    // 200-second timeout.
                    CodeUtils.runOnUIThread(initSdkOnUiThread(this))
                }
            }
        }
    }

    /**
     * Starts the SDK with the registration configs. A successful start is reported to the
     * wrapper as STARTED, which moves the state machine on; a failed start is only logged.
     */
    private fun initSdkOnUiThread(wrapper: DormakabaSDKWrapper) = Runnable {
        try {
            mManager.start(registrationConfigs.mobileAppId, registrationConfigs.techUser, registrationConfigs.techPassword, registrationConfigs.serverUrl)
            wrapper.pushStateSdkStatus(newStatus = SDKStatus.STARTED)
        } catch (e: LegicMobileSdkException) {
            Log.d(TAG, "Could not start the SDK: " + e.localizedMessage)
        }
    }

    /**
     * Starts phase one of backend registration; its outcome comes back through
     * backendRegistrationStartDoneEvent.
     */
    private fun initiateRegistration(): Completable {
        return Completable.fromAction {
            Log.d(TAG, "initiateRegistration ....")
            // If the device is already registered, this branch is skipped and SUCCESS is emitted
            // on both phase subjects, so the state machine goes straight past both registration
            // steps.
            if (!isRegisteredToBackend()) {
                val rfLst = ArrayList<RfInterface>()
                // If the BLE support check throws, the exception is logged and registration goes
                // on with an empty interface list.
                try {
                    if (mManager.isRfInterfaceSupported(RfInterface.BLE)) {
                        rfLst.add(RfInterface.BLE)
                        Log.d(TAG, "Adding BLE...")
                    }
                } catch (e: LegicMobileSdkException) {
                    Log.d(TAG, "Exception during registration: " + e.localizedMessage)
                }
                // Built from the app id and the guest's device id, e.g. app id "app" and device id
                // "42" give "app-42".
                val deviceIdentifier = "${registrationConfigs.mobileAppId}-${guestConfig?.deviceId}"
                mManager.initiateRegistration(deviceIdentifier, rfLst, registrationConfigs.lcConfirmationMethod, "", LegicMobileSdkPushType.GCM)
                Completable.complete()
            } else {
                registrationStatusPhase1Subject.onNext(BackendRegistrationStartStatus.SUCCESS)
                registrationStatusPhase2Subject.onNext(BackendRegistrationStartStatus.SUCCESS)
                Completable.complete()
            }
        }
    }

    /**
     * Starts phase two with the credential token. Its outcome arrives through
     * backendRegistrationFinishedDoneEvent, which pushes the phase-two status.
     */
    private fun completeRegister(): Completable {
        return Completable.fromAction {
            Log.d(TAG, "Completing the registration ....")
            Completable.complete()
            if(!isRegisteredToBackend()){
                mManager.register(credentialToken)
            }
            Completable.complete()
        }
    }

    /**
     * Only triggers synchronization. Progress and the result arrive through
     * backendSynchronizeStartEvent and backendSynchronizeDoneEvent.
     */
    private fun synchroniseMobileKeys(): Completable {
        return Completable.fromAction {
            mManager.synchronizeWithBackend()
        }
    }

    /**
     * Scans the SDK's files for the first one that is deployed or still deploying, and logs each
     * one's state, id and metadata. Files with an empty id are skipped.
     */
    private fun getCardsDormakaba(): Completable {
        return Completable.fromAction {
            try {
                val files = mManager.allFiles
                for ((index, file) in files.withIndex()) {

                    var fileInfos = "Index: $index"
                    fileInfos = fileInfos.addKeyInfoForDebug("State", file.fileState.toString())

                    if (file.fileId.isNotEmpty()) {
                        Log.d(TAG,  file.fileState.toString())
                        fileInfos = fileInfos.addKeyInfoForDebug("File Id", dataToByteString(file.fileId))

                        val keys = file.metaData.keys
                        for (key in keys) {
                            // The !! holds because each key comes from the same map's key set.
                            fileInfos = fileInfos.addKeyInfoForDebug(key, file.metaData[key]!!.stringValue)
                        }
                        Log.d(TAG, "fileInfos=$fileInfos")

                        if (keyIsDeployedOrInDeployment(file)) {
                            // Stored one-based so the first file gets 1 and passes the setter's
                            // positive check; a key at index 2 is stored as 3.
                            doormakabaActiveIndex = index + 1
                            foundKey = true
                            pushStateKeyStatus(file.fileState.toString())
                            break
                        }
                    }
                }
                // Because foundKey is only set back to false on unregister, a later scan that
                // finds nothing does not push KEY_NOT_FOUND if an earlier scan found a key.
                if (!foundKey) {
                    Log.d(TAG, "No keys found.")
                    pushStateKeyStatus(keyStatusDirectValue = KeyStatus.KEY_NOT_FOUND)
                }
            } catch (e: LegicMobileSdkException) {
                Log.d(TAG, "Error getting files from sdk: " + e.localizedMessage)
                throw e
            }
        }
    }

    /**
     * Both DEPLOYED and DEPLOY_IN_PROGRESS count as a usable key, so a key that is still deploying
     * is also picked.
     */
    private fun keyIsDeployedOrInDeployment(file: LegicNeonFile) = when (file.fileState) {
        LegicNeonFileState.DEPLOYED -> true
        LegicNeonFileState.DEPLOY_IN_PROGRESS -> true
        else -> false
    }

    /**
     * True when the room contains at least one letter, e.g. "12B" gives true and "305" gives
     * false. A missing guestConfig or room gives false.
     */
    private fun roomIsAlphaNumeric(): Boolean {
        return guestConfig?.room?.let{
            val alphaNumeric = Regex(".*[A-Za-z].*")
            alphaNumeric.matches(it)
        } ?: false
    }

    /**
     * Sends the chosen key file to the lock. The lock status is set to READY first, so any earlier
     * status is replaced. Missing or disabled Bluetooth is reported as a lock status and ends the
     * call before any SDK work.
     */
    fun activateCardDorkomaba() {
        pushStateLockStatus(newStatus = LockStatus.READY) // set initial state.
        val errorStr = "Error in activateCardDorkomaba"
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            pushStatekeyActivationStatus(newStatus = KeyActivationStatus.NOT_APPLICABLE)
            pushStateLockStatus(newStatus = LockStatus.BLUETOOTH_NOT_FOUND)
            Completable.complete()
            return
        } else if (!mBluetoothAdapter.isEnabled()) {
            // Bluetooth is not enabled
            pushStatekeyActivationStatus(newStatus = KeyActivationStatus.NOT_APPLICABLE)
            pushStateLockStatus(newStatus = LockStatus.BLUETOOTH_NOT_ENABLED)
            Completable.complete()
            return
        }
        try {
            val files = mManager.allFiles
            Log.d("doorlock_debug", "files=$files, files.size=${files.size}")
            Log.d("doorlock_debug", "doormakabaActiveIndex=$doormakabaActiveIndex")
            // The stored one-based index is capped at the file count and then made zero-based. For
            // example, an index of 3 with two files gives files[1]. A null index or an empty file
            // list throws, which the generic catch reports as FAILED.
            val mFile = files[(if (doormakabaActiveIndex!! <= files.size) doormakabaActiveIndex!! else files.size) - 1]
            Log.d("doorlock_debug", "fileId=${dataToByteString(mFile.fileId)}")
            mManager.activateFile(mFile)
            // Besides activating the file, it is made the default for LC project addressing, the
            // mode that activateBleInterface turns on.
            mManager.setDefault(mFile, LegicNeonFileDefaultMode.LC_PROJECT_DEFAULT, true)
            pushStatekeyActivationStatus(newStatus = KeyActivationStatus.ACTIVATED)
            Completable.complete()
        } catch (error: LegicMobileSdkException) {
            Log.d("doorlock_debug", error.localizedMessage ?: errorStr)
            pushStatekeyActivationStatus(newStatus = KeyActivationStatus.FAILED)
        } catch (error: Exception) {
            Log.d("doorlock_debug", error.message
                    ?: errorStr)
            pushStatekeyActivationStatus(newStatus = KeyActivationStatus.FAILED)
        }
    }

    /**
     * Only Error is caught here, so a LegicMobileSdkException from the SDK reaches the caller, as
     * the annotation declares.
     */
    @Throws(LegicMobileSdkException::class)
    fun deactivateAllCards() {
        try {
            val files = mManager.getAllFilesWithState(LegicNeonFileState.DEPLOYED)
            for (file in files) {
                mManager.deactivateFile(file)
            }
        } catch (error: Error) {
            Log.e(TAG, "Error deactivating files: ${error.message}")
        }
    }

    /**
     * Returns complete right away when not registered or when mManager has not been initialized
     * yet, and returns an error for any other failure. Otherwise it asks the SDK to unregister and
     * waits for sDKStatusSubject to emit NOT_STARTED. The success path of
     * backendUnregisterDoneEvent calls resetState, which pushes that status.
     */
    fun unregisterDormakabaLock(): Completable {
        try {
            if (!isRegisteredToBackend()) {
                return Completable.complete()
            }
            mManager.unregister()
        } catch (e: Exception) {
            return if (e is UninitializedPropertyAccessException) {
                Log.v(TAG, "unregisterDormakabaLock: mManager not initialized yet.")
                Completable.complete()
            } else {
                Completable.error(e)
            }
        }

        // Completing this subject on the first NOT_STARTED value makes takeUntil end the returned
        // Completable after that one value.
        val onComplete = CompletableSubject.create()
        return sDKStatusSubject
                .filter { it == SDKStatus.NOT_STARTED }
                .doOnNext { onComplete.onComplete() }
                .flatMapCompletable { Completable.complete() }
                .takeUntil(onComplete)
                .doOnComplete { Log.d("doorlock_debug", "Unregistering was successful") }
    }

    /***** Listeners *****/

    override fun backendRegistrationStartDoneEvent(status: LegicMobileSdkStatus?) {
        // A null status is ignored, so the phase-one status stays as it was.
        if (status != null) {
            if (status.isSuccess) {
                Log.d(TAG, "Registration Step 1 done with status $status")
                pushStatePhase1(BackendRegistrationStartStatus.SUCCESS)
            } else {
                pushStatePhase1(BackendRegistrationStartStatus.FAILED)
                // handleSdkErrors runs after the FAILED status has been pushed.
                handleSdkErrors(status)
            }
        }
    }

    override fun backendRegistrationFinishedDoneEvent(status: LegicMobileSdkStatus?) {
        // Same handling as phase one, but it pushes the phase-two status that the state machine
        // waits on after completeRegister.
        if (status != null) {
            if (status.isSuccess) {
                Log.d(TAG, "Registration Step 2 done with status $status")
                pushStatePhase2(BackendRegistrationStartStatus.SUCCESS)
            } else {
                pushStatePhase2(BackendRegistrationStartStatus.FAILED)
                handleSdkErrors(status)
            }
        }
    }

    override fun backendSynchronizeStartEvent() {
        Log.d(TAG, "Synchronize started...")
        // RUNNING makes the state machine wait without any action until the done event arrives.
        pushStateSynch(SynchronizationStatus.RUNNING)
    }

    /**
     * A successful synchronization pushes COMPLETED, and a failed one pushes FAILED and then runs
     * handleSdkErrors.
     */
    override fun backendSynchronizeDoneEvent(status: LegicMobileSdkStatus?) {
        if (status != null) {
            if (status.isSuccess) {
                Log.d(TAG, "Synchronize done with status $status")
                pushStateSynch(SynchronizationStatus.COMPLETED)
            } else {
                pushStateSynch(SynchronizationStatus.FAILED)
                handleSdkErrors(status)
            }
        }
    }

    /**
     * Puts all five state-machine inputs back to their starting values, so a new subscription to
     * the state machine begins again at SDK start.
     */
    fun resetState() {
        pushStateSdkStatus(newStatus = SDKStatus.NOT_STARTED)
        pushStatePhase1(newStatus = BackendRegistrationStartStatus.NOT_DONE_YET)
        pushStatePhase2(newStatus = BackendRegistrationStartStatus.NOT_DONE_YET)
        pushStateSynch(newStatus = SynchronizationStatus.NOT_STARTED)
        pushStateKeyStatus(keyStatusDirectValue = KeyStatus.EMPTY)
    }

    override fun backendUnregisterDoneEvent(status: LegicMobileSdkStatus?) {
        if (status != null) {
            if (status.isSuccess) {
                Log.d(TAG, "Unregister done with status $status")
                // Besides resetting the streams, the found-key flag and the stored index are
                // cleared, so activateCardDorkomaba fails until a new scan picks a key.
                resetState()
                foundKey = false
                doormakabaActiveIndex = null
            } else {
                handleSdkErrors(status)
            }
        }
    }

    /**
     * Add-file and remove-file results are only logged on success. Failures are passed to
     * handleSdkErrors, and the key status is not changed.
     */
    override fun backendRequestAddFileDoneEvent(legicSdkStatus: LegicMobileSdkStatus?) {
        if (legicSdkStatus != null) {
            if (legicSdkStatus.isSuccess) {
                Log.d(TAG, "Backend Request add file done with status $legicSdkStatus")
            } else {
                handleSdkErrors(legicSdkStatus)
            }
        }
    }

    override fun backendRequestRemoveFileDoneEvent(status: LegicMobileSdkStatus?) {
        if (status != null) {
            if (status.isSuccess) {
                Log.d(TAG, "Backend Request remove file done with status $status")
            } else {
                handleSdkErrors(status)
            }
        }
    }

    override fun readerReadFileEvent(file: LegicNeonFile?, rfInterface: RfInterface?) {
        Log.d(TAG, "Reader read Event on file  $file on interface $rfInterface")
        // This fixed three-byte payload is sent back to the reader on every read event.
        val mdata = byteArrayOf(0x00.toByte(), 0x01.toByte(), 0x01.toByte())

        try {
            // Sent on the same interface that reported the read.
            mManager.sendLcMessage(mdata, LcMessageMode.ENCRYPTED_MACED_FILE_KEYS, rfInterface)
        } catch (e: LegicMobileSdkException) {
        }
    }

    /**
     * Registers this instance for every event group the class implements. A failure is logged and
     * stops the remaining registrations in the list.
     */
    private fun registerListeners() {
        if (mManager == null) {
            return
        }
        try {
            mManager.registerForSynchronizeEvents(this)

            // register for all registration events
            mManager.registerForRegistrationEvents(this)

            // register for all reader events
            mManager.registerForReaderEvents(this)

            // register for all file events
            mManager.registerForFileEvents(this)

            // register for all password events
            mManager.registerForPasswordEvents(this)

            // register for other sdk events
            mManager.registerForSdkEvents(this)
        } catch (e: LegicMobileSdkException) {
            Log.d(TAG, "Could not register listener: " + e.localizedMessage)
        }
    }

    fun isMobileKeyReady(): Single<Boolean> {
        // Uses the first value keyStatusSubject delivers. Only KEY_DEPLOYED gives true, so a key
        // that is still deploying gives false.
        return keyStatusSubject.firstOrError().map { it == KeyStatus.KEY_DEPLOYED }
    }

    /**
     * Write, password, activation, interface-change, polling, connect and file-changed events are
     * only logged, and none of them changes any state.
     */
    override fun readerWriteFileEvent(file: LegicNeonFile?, rfInterface: RfInterface?) {
        Log.d(
            TAG,
            "Reader write Event on file  $file on interface $rfInterface"
        )
    }

    override fun readerPasswordRequestEvent(data: ByteArray?, rfInterface: RfInterface?) {
        Log.d(TAG, "Password request with bytes " + dataToByteString(data) + "  interface:" + rfInterface)
    }

    override fun sdkActivatedEvent(identifier: Long, mode: LegicMobileSdkFileAddressingMode?, rfInterface: RfInterface?) {
        Log.d(TAG, "Interface activated, Identifier: $identifier mode: $mode interface:$rfInterface")
    }

    override fun sdkDeactivatedEvent(identifier: Long, mode: LegicMobileSdkFileAddressingMode?, rfInterface: RfInterface?) {
        Log.d(TAG, "Interface deactivated, Identifier: $identifier mode: $mode interface:$rfInterface")
    }

    override fun sdkRfInterfaceChangeEvent(rfInterface: RfInterface?, state: RfInterfaceState?) {
        Log.d(TAG, "Interface changed interface:" + rfInterface
                .toString() + " new state: " + state)
    }

    /**
     * The lock's reply is parsed by BLEDataHandler. Granted access pushes UNLOCKED and any other
     * reply pushes REJECTED. The raw message and its interpretation are then logged.
     */
    override fun readerLcMessageEvent(data: ByteArray?, lcMessageMode: LcMessageMode?, rfInterface: RfInterface?) {
        Log.d(TAG, "LC message event data: " +
                dataToByteString(data) + " mode: " + lcMessageMode +  " on interface " + rfInterface)
        val bleData = BLEDataHandler(data)
        val isAccessGranted = bleData.isAccessGranted
        val debugMsgBuilder = StringBuilder()
        if (isAccessGranted) {
            debugMsgBuilder.append("Door unlocked!!!\n")
            pushStateLockStatus(newStatus = LockStatus.UNLOCKED)
        } else {
            debugMsgBuilder.append("Door unlock failed!!!\n")
            pushStateLockStatus(newStatus = LockStatus.REJECTED)
        }

        // An empty string is the start of each debug entry, so each line holds just one key and
        // its value.
        debugMsgBuilder.append("".addKeyInfoForDebug("Raw Message from Lock", bleData.messageString.toString()))
        debugMsgBuilder.append("".addKeyInfoForDebug("Interpreted Message from Lock", bleData.getInterpretedMessageString(context)))
        Log.d("doorlock_debug", debugMsgBuilder.toString())
    }

    override fun readerLcMessagePollingEvent(lcMessageMode: LcMessageMode?, rfInterface: RfInterface?) {
        Log.d(TAG, "LC message polling event, mode: " + lcMessageMode + " on interface " + rfInterface)
    }

    override fun readerConnectEvent(identifier: Long, mode: LegicMobileSdkFileAddressingMode?, readerType: Int, rfInterface: RfInterface?) {
        Log.d(TAG,
                "Reader connect event, id : $identifier/$mode Reader Type: $readerType interface:$rfInterface")
    }

    override fun backendFileChangedEvent(file: LegicNeonFile?) {
        Log.d(TAG, "File changed -> file $file")
    }

    /**
     * TAG is the class's simple name and is used by most log calls here; the state-machine logs
     * use the fixed tag "doorlock_debug" instead.
     */
    companion object {
        private val TAG = DormakabaSDKWrapper::class.java.simpleName
        const val EMPTY_ERROR_MESSAGE = "ERROR MESSAGE NOT FOUND!"
    }
}
