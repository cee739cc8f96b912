/*
 * Tracks the readiness of a LEGIC-based door-lock flow as a set of BehaviorSubjects, each seeded
 * with a "not yet" default and moved forward only through the matching pushState method, which
 * logs and then emits. howWorldLooksLike takes a snapshot of five of those states and folds it
 * into one DormakabaStatus, checking the stages in order: SDK, registration phase 1, phase 2,
 * synchronization, then key. The backend helpers wrap setup and key creation as Singles that write
 * the returned ids into the BackendStoreInterface before emitting, so later calls can reuse them.
 * The remaining methods log SDK error details, format bytes as hex and dump SDK information to the
 * log.
 */
package com.zalletra.doorlock.dormakaba

import android.content.Context
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.backend.SetupResponse
import com.legic.mobile.sdk.api.LegicMobileSdkManager
import com.legic.mobile.sdk.api.LegicMobileSdkManagerFactory
import com.legic.mobile.sdk.api.exception.LegicMobileSdkException
import com.legic.mobile.sdk.api.types.LegicMobileSdkErrorReason
import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus
import com.legic.mobile.sdk.api.types.RfInterface
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Open, so subclasses inherit the subjects and helpers; each instance owns its own subjects, so
 * state pushed on one instance is not seen through another.
 */
open class DormakabaUtils {

    companion object {
        /**
         * Every Log call in this class uses this tag, so filtering on it shows the whole state
         * trail.
         */
        private const val TAG = "doorlock_debug"
    }

    enum class SDKStatus {
        STARTED, NOT_STARTED
    }

    /**
     * Shared by both registration subjects; NOT_DONE_YET is the default of each, and
     * howWorldLooksLike treats it as a separate case from FAILED.
     */
    enum class BackendRegistrationStartStatus {
        NOT_DONE_YET, SUCCESS, FAILED
    }

    enum class SynchronizationStatus {
        NOT_STARTED, RUNNING, COMPLETED, FAILED
    }

    /**
     * The value strings are not what pushStateKeyStatus matches: it maps its own backend texts
     * ("deployed", "deploy in progress") to these constants. OTHER_STATUS is what any unrecognised
     * text becomes.
     */
    enum class KeyStatus(val value: String) {
        KEY_NOT_FOUND("duplicate_key"),
        KEY_DEPLOYED_IN_PROGRESS("key_deploy_in_progress"),
        KEY_DEPLOYED("key_deployed"),
        EMPTY(""),
        OTHER_STATUS("Other Status")
    }

    /**
     * Only stored in keyActivationStatusSubject; howWorldLooksLike does not take it into account.
     */
    enum class KeyActivationStatus {
        ACTIVATED, DEACTIVATED, FAILED, NOT_APPLICABLE
    }

    /**
     * Held in lockStatusSubject, starting at UNKNOWN; it is also not part of the readiness check.
     */
    enum class LockStatus(val value: String) {
        UNKNOWN("Unknown"),
        BLUETOOTH_NOT_FOUND("Bluetooth_Not_Found"),
        BLUETOOTH_NOT_ENABLED("Bluetooth_Not_Enabled"),
        READY("Ready"),
        UNLOCKED("Unlocked"),
        REJECTED("Rejected")
    }

    /**
     * Ready carries a summary of all inputs; every not-ready outcome is one of the classes nested
     * under NotReady. Those nested classes extend DormakabaStatus directly, not NotReady, so an
     * "is NotReady" check does not match them.
     */
    sealed class DormakabaStatus {
        /**
         * Reflects the runtime class, so a KeyNotFound value returns "KeyNotFound" and a Ready
         * value returns "Ready".
         */
        internal fun getName(): String {
            return this::class.java.simpleName
        }

        data class Ready(val message: String? = null) : DormakabaStatus()

        /**
         * howWorldLooksLike never builds NotReady itself; it returns only Ready or one of the
         * nested classes.
         */
        data class NotReady(val reason: String) : DormakabaStatus() {
            data class SdkNotStarted(val reason: String? = null) : DormakabaStatus()
            data class Phase1RegistrationNotDone(val reason: String? = null) : DormakabaStatus()
            data class Phase1RegistrationFailed(val reason: String? = null) : DormakabaStatus()
            data class Phase2RegistrationNotDone(val reason: String? = null) : DormakabaStatus()
            data class Phase2RegistrationFailed(val reason: String? = null) : DormakabaStatus()
            data class SynchronizationRunning(val reason: String? = null) : DormakabaStatus()
            data class SynchronizationNotDone(val reason: String? = null) : DormakabaStatus()
            data class KeyDeployingINProgress(val reason: String? = null) : DormakabaStatus()
            data class KeyNotFound(val reason: String? = null) : DormakabaStatus()
            data class KeyNotDeployed(val reason: String? = null) : DormakabaStatus()
            data class NotDefinedStatus(val reason: String? = null) : DormakabaStatus()
        }
    }

    // Combines the SDK, registration, synchronization and key states into a single status
    fun howWorldLooksLike(
        SDK_Status: SDKStatus,
        registrationStatus_Phase1_status: BackendRegistrationStartStatus,
        registrationStatus_Phase2_status: BackendRegistrationStartStatus,
        syncStatusStatus: SynchronizationStatus,
        keyStatus: KeyStatus
    ): DormakabaStatus {

        // The first matching branch wins, and each branch restates the conditions of the earlier
        // stages, so the result names the earliest stage that is not done. Example: STARTED,
        // SUCCESS, SUCCESS, COMPLETED, KEY_NOT_FOUND skips every registration and sync branch and
        // returns KeyNotFound.
        return when {

            // An SDK that has not started wins over every other input, whatever the registration,
            // sync or key states are.
            SDK_Status == SDKStatus.NOT_STARTED -> {
                DormakabaStatus.NotReady.SdkNotStarted("SDK has not been started yet")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.NOT_DONE_YET -> {
                DormakabaStatus.NotReady.Phase1RegistrationNotDone("Problem in initial registration to Backend. Status is: $registrationStatus_Phase1_status")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.FAILED -> {
                DormakabaStatus.NotReady.Phase1RegistrationFailed("Problem in initial registration to Backend. Status is: $registrationStatus_Phase1_status")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.NOT_DONE_YET -> {
                DormakabaStatus.NotReady.Phase2RegistrationNotDone("Problem in completion of the registration (phase 2) to Backend. Status is: $registrationStatus_Phase2_status")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.FAILED -> {
                DormakabaStatus.NotReady.Phase2RegistrationFailed("Problem in completion of the registration (phase 2) to Backend. Status is: $registrationStatus_Phase2_status")
            }

            // Catches both NOT_STARTED and FAILED synchronization, so a failed sync and one that
            // never began give the same SynchronizationNotDone result.
            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus != SynchronizationStatus.COMPLETED
                    && syncStatusStatus != SynchronizationStatus.RUNNING -> {
                DormakabaStatus.NotReady.SynchronizationNotDone("Problem in Synchronization. Status is: $syncStatusStatus")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus == SynchronizationStatus.RUNNING -> {
                DormakabaStatus.NotReady.SynchronizationRunning("Synchronization is running but has not completed yet. Status is: $syncStatusStatus")
            }

            // From here on, every earlier stage is done and only the key state decides; EMPTY is
            // the subject's default, so a key nobody has reported yet counts as not deployed.
            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus == SynchronizationStatus.COMPLETED
                    && keyStatus == KeyStatus.EMPTY -> {
                DormakabaStatus.NotReady.KeyNotDeployed("Key has not been deployed yet. Status is: $keyStatus")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus == SynchronizationStatus.COMPLETED
                    && keyStatus == KeyStatus.KEY_DEPLOYED_IN_PROGRESS -> {
                DormakabaStatus.NotReady.KeyDeployingINProgress("Key deploying is in progress. Status is: $keyStatus")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus == SynchronizationStatus.COMPLETED
                    && keyStatus == KeyStatus.KEY_NOT_FOUND -> {
                DormakabaStatus.NotReady.KeyNotFound("Key Not found. Status is: $keyStatus")
            }

            SDK_Status == SDKStatus.STARTED && registrationStatus_Phase1_status == BackendRegistrationStartStatus.SUCCESS && registrationStatus_Phase2_status == BackendRegistrationStartStatus.SUCCESS && syncStatusStatus == SynchronizationStatus.COMPLETED
                    && keyStatus == KeyStatus.KEY_DEPLOYED -> {
                DormakabaStatus.Ready("SDK_Status=$SDK_Status, registrationStatus_Phase1_status=$registrationStatus_Phase1_status, registrationStatus_Phase2_status=$registrationStatus_Phase2_status, syncStatusStatus=$syncStatusStatus, keyStatus=$keyStatus")
            }

            else -> {
                // Checked across all enum combinations, this branch is reached only when every
                // earlier stage is done and the key state is OTHER_STATUS, for example after
                // pushStateKeyStatus("revoked").
                DormakabaStatus.NotReady.NotDefinedStatus("THIS STATUS SHOULD NOT HAPPEN ANY TIME")
            }
        }
    }

    /**
     * A member extension, usable only inside DormakabaUtils or its subclasses; a null value is
     * appended as the text "null".
     */
    fun String.append(value: Any?): String = this + value

    /**
     * lateinit: reading it before assignment throws, which is why about() checks isInitialized
     * first. getSdkManager returns a manager but does not assign it here.
     */
    lateinit var mManager: LegicMobileSdkManager
    val disposables = CompositeDisposable()
    /**
     * BehaviorSubject replays its latest value, so a new subscriber receives the current state, or
     * this default, at once. The same holds for the six subjects below.
     */
    val sDKStatusSubject = BehaviorSubject.createDefault<SDKStatus>(SDKStatus.NOT_STARTED)
    val registrationStatusPhase1Subject = BehaviorSubject.createDefault<BackendRegistrationStartStatus>(BackendRegistrationStartStatus.NOT_DONE_YET)
    val registrationStatusPhase2Subject = BehaviorSubject.createDefault<BackendRegistrationStartStatus>(BackendRegistrationStartStatus.NOT_DONE_YET)
    val syncStatusSubject = BehaviorSubject.createDefault<SynchronizationStatus>(SynchronizationStatus.NOT_STARTED)
    val keyStatusSubject = BehaviorSubject.createDefault<KeyStatus>(KeyStatus.EMPTY)
    val keyActivationStatusSubject = BehaviorSubject.createDefault<KeyActivationStatus>(KeyActivationStatus.DEACTIVATED)
    val lockStatusSubject = BehaviorSubject.createDefault<LockStatus>(LockStatus.UNKNOWN)

    /**
     * Each pushState method logs before emitting, so the log shows the new value even if a
     * subscriber throws while handling it.
     */
    fun pushStateSdkStatus(newStatus: SDKStatus) {
        Log.d("$TAG", "SDK status newStatus=$newStatus")
        sDKStatusSubject.onNext(newStatus)
    }

    fun pushStatePhase1(newStatus: BackendRegistrationStartStatus) {
        Log.d("$TAG", "registrationStatusPhase1 newStatus=$newStatus")
        registrationStatusPhase1Subject.onNext(newStatus)
    }

    fun pushStatePhase2(newStatus: BackendRegistrationStartStatus) {
        Log.d("$TAG", "registrationStatusPhase2 newStatus=$newStatus")
        registrationStatusPhase2Subject.onNext(newStatus)
    }

    fun pushStateSynch(newStatus: SynchronizationStatus) {
        Log.d("$TAG", "syncStatusSubject newStatus=$newStatus")
        syncStatusSubject.onNext(newStatus)
    }

    // Uses the direct value when given, otherwise maps the backend status text
    fun pushStateKeyStatus(newStatus: String? = null, keyStatusDirectValue: KeyStatus? = null) {
        // A direct value takes precedence: when keyStatusDirectValue is given, newStatus is
        // ignored entirely.
        if (keyStatusDirectValue != null) {
            Log.d("$TAG", "keyStatusSubject newStatus=$keyStatusDirectValue")
            keyStatusSubject.onNext(keyStatusDirectValue)
        } else {
            // Exact, case-sensitive matching. A null newStatus, including a call with no
            // arguments, falls to else and emits OTHER_STATUS instead of leaving the key state
            // unchanged.
            when (newStatus) {
                "deployed" -> {
                    Log.d("$TAG", "keyStatus newStatus=${KeyStatus.KEY_DEPLOYED}")
                    keyStatusSubject.onNext(KeyStatus.KEY_DEPLOYED)
                }
                "deploy in progress", "deploy_in_progress" -> {
                    Log.d("$TAG", "keyStatus newStatus=${KeyStatus.KEY_DEPLOYED_IN_PROGRESS}")
                    keyStatusSubject.onNext(KeyStatus.KEY_DEPLOYED_IN_PROGRESS)
                }
                else -> {
                    Log.d("$TAG", "No valid status")
                    keyStatusSubject.onNext(KeyStatus.OTHER_STATUS)
                }
            }
        }
    }

    fun pushStatekeyActivationStatus(newStatus: KeyActivationStatus) {
        Log.d("$TAG", "keyActivationStatusSubject newStatus=$newStatus")
        keyActivationStatusSubject.onNext(newStatus)
    }

    fun pushStateLockStatus(newStatus: LockStatus) {
        Log.d("$TAG", "lockStatus newStatus=$newStatus")
        lockStatusSubject.onNext(newStatus)
    }

    /**
     * Two uppercase hex digits per byte with no separator. A negative byte is printed unsigned, so
     * bytes 0x0A and -1 give "0AFF"; a null array gives an empty string.
     */
    fun dataToByteString(data: ByteArray?) = data?.joinToString("") { String.format("%02X", it) } ?: ""

    /**
     * Only logs, with no state pushed or exception thrown; a successful status produces no output
     * at all.
     */
    fun handleSdkErrors(status: LegicMobileSdkStatus) {
        if (!status.isSuccess) {
            val reason: LegicMobileSdkErrorReason = status.reason
            Log.d("$TAG", "An action failed with the following error: " + status.error.name)
            // The code that is logged depends on the reason type: sdkErrorCode for SDK errors,
            // errorCode for backend and HTTP errors.
            when (reason.reasonType) {
                LegicMobileSdkErrorReason.Type.SDK_ERROR -> {
                    Log.d("$TAG", "SDK internal error:\n" + "You probably tried actions that are not allowed (unsupported interfaces, activation of non-deployed files, invalid data).")
                    Log.d("$TAG", "SDK error code: " + reason.sdkErrorCode)
                }
                LegicMobileSdkErrorReason.Type.BACKEND_ERROR -> {
                    Log.d("$TAG", "Backend error:\n" + "This is usually caused by invalid configuration data (invalid mobileAppId), incorrect requests (wrong state, not registered) or by problems on the backend system.")
                    Log.d("$TAG", "Back-end error code (LEGIC Connect): " + reason.errorCode)
                }
                LegicMobileSdkErrorReason.Type.HTTP_ERROR -> {
                    Log.d("$TAG", "HTTP error:\nThis could be caused by connection or authentication problems, please check your configuration and/or your network settings.")
                    Log.d("$TAG", "HTTP Error code: " + reason.errorCode)
                }
                else -> Log.d("$TAG", "Unknown error reason: $reason")
            }
            Log.d("$TAG", "Full error description:\n$reason")
        }
    }

    /**
     * Declared for Java callers; the factory call can throw LegicMobileSdkException, which goes
     * straight to the caller.
     */
    @Throws(LegicMobileSdkException::class)
    fun getSdkManager(context: Context): LegicMobileSdkManager {
        return LegicMobileSdkManagerFactory.getInstance(context)
    }

    /**
     * Returns the receiver with the key and info placed on a following line; interpolation happens
     * before trimIndent, so a multi-line metaDataInfo can change how much indentation is removed.
     */
    fun String.addKeyInfoForDebug(key: String, metaDataInfo: String) = this + """
                        
            $key: $metaDataInfo
            """.trimIndent()

    /**
     * Emits the whole SetupResponse rather than only the invitation id; the response has been
     * checked to carry both an id and an invitationId.
     */
    fun getInvitationIdFromCreate(
        backendApi: BackendApiClient,
        guestConfig: DoorLockGuestConfig,
        store: BackendStoreInterface
    ): Single<SetupResponse> {
        // The doOn hooks added below only log, so the emitted value and any error are the same
        // whether or not canLog is set.
        var setupSingle = backendApi.createSetup(guestConfig)
        // Debug logging of the request lifecycle
        if (canLog) {
            setupSingle = setupSingle
                .doOnSuccess { Log.d(TAG, "setup/createSetup [Success: $it]") }
                .doOnError { Log.d(TAG, "setup/createSetup [Error: $it]") }
            if (canLog) {
                setupSingle = setupSingle.doOnDispose { Log.v(TAG, "setup/createSetup [Disposed]") }
            }
            if (canLog) {
                setupSingle = setupSingle.doOnSubscribe {
                    Log.v(TAG, "setup/createSetup [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                }
            }
        }
        return setupSingle
            .flatMap { response ->
                val setupId = response.id ?: throw IllegalArgumentException("Setup Id is null!")
                // The setup id is stored before the invitation check, so a response with an id but
                // no invitationId still leaves store.setupId set while the Single fails with
                // MissingInvitationId.
                store.setupId = setupId
                if (response.invitationId == null) throw BackendApiClient.MissingInvitationId(response.toString())
                Single.just(response)
            }
    }

    fun getCredentialId(
        backendApi: BackendApiClient,
        guestConfig: DoorLockGuestConfig,
        store: BackendStoreInterface
    ): Single<String> {
        // When a key id is already stored, no key is created: the stored key is fetched and its
        // credential id is emitted.
        if (store.keyId != null) return backendApi.retryGetKeyUntilCredentialId("${store.keyId}").map { it.credentialId!! }
        // Reached only when no key id is stored, so a new key is requested on the backend.
        var keySingle = backendApi.createKey(guestConfig)
        // Debug logging of the request lifecycle
        if (canLog) {
            keySingle = keySingle
                .doOnSuccess { Log.d(TAG, "getting CredentialId .... [Success: $it]") }
                .doOnError { Log.d(TAG, "getting CredentialId .... [Error: $it]") }
            if (canLog) {
                keySingle = keySingle.doOnDispose { Log.v(TAG, "getting CredentialId .... [Disposed]") }
            }
            if (canLog) {
                keySingle = keySingle.doOnSubscribe {
                    Log.v(TAG, "getting CredentialId .... [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                }
            }
        }
        return keySingle.flatMap { response ->
            Log.d(TAG, "response=$response")
            // The key id is stored only when both id and credentialId are present; after a failed
            // response store.keyId stays null, and the next call creates a key again instead of
            // fetching one.
            if (response.id != null && response.credentialId != null) {
                store.keyId = response.id
                Single.just(response.credentialId!!)
            } else {
                throw IllegalStateException("Response id Or CredentialId Id is null!")
            }
        }
    }

    /**
     * Builds a text dump of the SDK manager's state and writes it to the log as one entry.
     */
    fun about() {
        var stringBuilder = ""
        try {
            // When mManager is not assigned, nothing is appended; the log then gets only the
            // "mManager is Null!" line, followed by an empty dump.
            if (this::mManager.isInitialized) mManager.let { sdkManager ->
                stringBuilder += "----------------------------------"
                stringBuilder += "\nSDK version: "
                stringBuilder += sdkManager.version
                stringBuilder += "\n----------------------------------"
                stringBuilder += "\nregistered:  "
                stringBuilder += sdkManager.isRegisteredToBackend
                stringBuilder += "\nBLE Role:    "
                stringBuilder += sdkManager.currentBleRole
                stringBuilder += "\nBLE Supported: "
                stringBuilder += sdkManager.isRfInterfaceSupported(RfInterface.BLE)
                stringBuilder += "\nBLE Enabled:  "
                stringBuilder += sdkManager.isRfInterfaceHardwareEnabled(RfInterface.BLE)
                stringBuilder += "\nBLE Active:   "
                stringBuilder += sdkManager.isRfInterfaceActive(RfInterface.BLE)
                stringBuilder += "\nDevice Id:   "
                stringBuilder += sdkManager.isRfInterfaceActive(RfInterface.BLE)
                stringBuilder += "\n----------------------------------\n"
            }

            if (!this::mManager.isInitialized) Log.d(TAG, "mManager is Null!")
        } catch (e: LegicMobileSdkException) {
            // Text gathered before the failing SDK call is kept, and the exception message is
            // appended after it.
            stringBuilder += "Exception during SDK call: "
            stringBuilder += e.localizedMessage
        }

        // Runs in every case, even when the string is empty.
        Log.d(TAG, stringBuilder)
    }
}
