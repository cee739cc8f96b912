package com.zalletra.doorlock.dormakaba

import com.renleren.common.utils.Log
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.dormakaba.DormakabaUtils.KeyActivationStatus
import com.zalletra.doorlock.dormakaba.DormakabaUtils.LockStatus
import io.reactivex.Completable
import io.reactivex.Single

/** Dormakaba door (LEGIC SDK) with backend functionality via a [BackendApiClient] */
class DormakabaWithBackendDoorLock(
        private val backendApi: BackendApiClient,
        private val guestConfig: DoorLockGuestConfig,
        private val sdk: DormakabaSDKWrapper,
        private val store: BackendStoreInterface) : DoorLockInterface {

    companion object {
        private val TAG = DormakabaWithBackendDoorLock::class.java.simpleName
    }

    override fun toString(): String = "DormakabaWithBackendDoorLock($backendApi, $guestConfig)"

    /**
     * Runs the SDK state machine (start, registration, synchronization, key) for a setup made
     * earlier. Without a stored setup the SDK can't start and this fails.
     */
    fun setupOnStart(): Completable = Completable.defer {
        sdk.backendApi = backendApi
        sdk.guestConfig = guestConfig
        sdk.enabledStateMachine
    }

    /** Creates the setup with the backend (its id is the registration token), then runs the SDK. */
    override fun setup(): Completable = sdk.getInvitationIdFromCreate(backendApi, guestConfig, store)
            .onErrorResumeNext { e: Throwable ->
                if (e is BackendApiClient.MissingInvitationId) backendApi.retryGetSetupUntilInvitationId(store.setupId.toString())
                else Single.error(e)
            }
            .doOnSuccess { sdk.credentialToken = store.setupId?.toString() }
            .flatMapCompletable { setupOnStart() }
            .doOnComplete { Log.r(TAG, "Setup Completed!") }
            .doOnError { e -> Log.w(TAG, "Setup Error!", e) }

    override fun isReady(): Single<Boolean> = sdk.isMobileKeyReady()

    /**
     * Activates the key and waits for the lock's answer. A key that could not be activated or a
     * phone without Bluetooth gives false.
     */
    override fun openDoor(): Single<Boolean> = Single.defer {
        sdk.activateCardDorkomaba()
        if (sdk.keyActivationStatusSubject.value != KeyActivationStatus.ACTIVATED) Single.just(false)
        else sdk.lockStatusSubject
                .filter { it != LockStatus.READY && it != LockStatus.UNKNOWN }
                .firstOrError()
                .map { it == LockStatus.UNLOCKED }
    }
            .doOnSuccess { Log.r(TAG, "Open Door - ${if (it) "UNLOCKED!" else "REJECTED"}") }
            .doOnError { Log.w(TAG, "Open Door Error!", it) }

    override fun signOut(): Completable {
        // The key id is read before store.clear() wipes it.
        val deleteKeySetup = Completable.defer {
            val keyId = store.keyId?.toString()
            store.clear()
            if (keyId != null) backendApi.deleteKeySetupCompletable(keyId).onErrorComplete()
            else Completable.complete()
        }
        return Completable.mergeArrayDelayError(sdk.unregisterDormakabaLock(), deleteKeySetup)
    }
}
