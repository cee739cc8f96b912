/*
 * Connects a door lock SDK to a backend that issues setup invitations and keys, and keeps their
 * ids in a store between runs. Setup runs in order: get an invitation id, set up the SDK endpoint
 * with it, create a key, then check that the SDK is ready. If any step fails, setup signs out,
 * which unregisters the endpoint, clears the store and deletes the stored key on the backend.
 * Opening the door is a single SDK scan. The helpers at the end add debug logging to each step
 * when logging is enabled.
 */
package com.zalletra.doorlock.assaabloy

import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendError
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.backend.KeyResponse
import com.zalletra.doorlock.backend.SetupResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.HttpException

class AssaAbloyWithBackendDoorLock(
    private val backendApi: BackendApiClient,
    private val guestConfig: DoorLockGuestConfig,
    private val sdk: AssaAbloySDKWrapper,
    private val store: BackendStoreInterface
) : DoorLockInterface {
    override fun isReady() = sdk.updateEndpointAndCheckIfReady()

    companion object {
        private val TAG = AssaAbloyWithBackendDoorLock::class.java.simpleName
    }

    /**
     * Logs every terminal event through AppObservables, showing the value on success or the error
     * on failure.
     */
    fun <T> Single<T>.log(msg: String): Single<T> =
        doOnEvent { t, error -> AppObservables.log("$TAG.$msg: ${t ?: error}") }

    // <editor-fold desc="Setup">

    override fun setup(): Completable {
        // If any step fails, setup signs out and then re-emits the original error. If sign out
        // itself fails, its error is the one that reaches the caller. The Boolean from isReady is
        // dropped, so the returned Completable only reports success or failure.
        return getInvitationId()
            .log("setup/getInvitationId")
            .flatMap { sdk.endpointSetup(requireNotNull(it.invitationId) { "Invitation Id is null!" }) }
            .log("setup/endpointSetup")
            .flatMap { setup -> getCredentialId().map { setup } }
            .log("setup/endpointSetup")
            .flatMap { isReady() }
            .log("setup/isReady")
            .doOnError { e -> Log.w(TAG, "setup failed... rolling back. [Error: $e]", e) }
            .onErrorResumeNext { e -> signOut().andThen(Single.error<Boolean>(e)) }
            .ignoreElement()
            .doOnComplete { Log.r(TAG, "Setup Completed!") }
            .doOnError { e -> Log.w(TAG, "Setup Error!", e) }
    }

    /**
     * Reuses a setup id left in the store from an earlier run, so an unfinished setup is resumed
     * instead of created again.
     */
    private fun getInvitationId(): Single<SetupResponse> {
        return store.setupId
            ?.let { setupId ->

                backendApi.retryGetSetupUntilInvitationId(setupId.toString())
                    .debugLog(TAG, "setup/getSetup($setupId)")
                    .onErrorResumeNext { error ->
                        if (error is HttpException || error is BackendError) {
                            // HTTP and backend errors mean the stored setup can't be resumed.
                            // Signing out clears the store first, so the new setup starts from
                            // empty ids.
                            Log.w(TAG, "getInvitationId() got error $error. Will try to sign out and create a new setup.")
                            signOut()
                                .andThen(getInvitationIdFromCreate())
                        } else {
                            Log.w(TAG, "getInvitationId() got error $error. Not sure what to do with this error.")
                            Single.error<SetupResponse>(error)
                        }
                    }
            }
            ?: getInvitationIdFromCreate()
    }

    /**
     * This method creates a Setup with the backend
     * and, if needed, must poll the backend until it has an invitationId ready
     */
    fun getInvitationIdFromCreate(): Single<SetupResponse> {
        return backendApi.createSetup(guestConfig)
            .debugLog(TAG, "setup/createSetup")
            .flatMap { setupId ->
                val id = requireNotNull(setupId.id) { "Setup Id is null!" }
                // Saving the id before polling lets a later getInvitationId resume this setup if
                // polling fails or is interrupted.
                store.setupId = id

                // Polling is skipped when the create response already has an invitation id.
                if (setupId.invitationId == null) {
                    backendApi.retryGetSetupUntilInvitationId(id.toString())
                } else {
                    Single.just(setupId)
                }
            }
    }

    fun getCredentialId(): Single<KeyResponse> {
        return backendApi.createKey(guestConfig)
            .debugLog(TAG, "getCredentialId")
            .flatMap {
                val credentialId = requireNotNull(it.id) { "Key Id is null!" }
                // Stored before polling so that signOut can delete this key on the backend even if
                // polling never finishes.
                store.keyId = credentialId
                backendApi.retryGetKeyUntilCredentialId(credentialId.toString())
            }
    }

    // </editor-fold>

    // <editor-fold desc="Open Door">

    override fun openDoor(): Single<Boolean> {
        // Any scan status other than Unlocked maps to false, so a rejected scan succeeds with
        // false instead of failing.
        return sdk.scan
            .debugLog(TAG, "openDoor")
            .map { it == AssaAbloySDKWrapper.LockStatus.Unlocked }
            .doOnSuccess { Log.r(TAG, "Open Door - ${if (it) "UNLOCKED!" else "REJECTED"}") }
            .doOnError { Log.w(TAG, "Open Door Error!", it) }
    }

    // </editor-fold>

    // <editor-fold desc="SignOut">

    override fun signOut(): Completable {
        val unregisterEndpoint: Completable =
            sdk.unregisterEndpoint()
                .debugLog(TAG, "signOut/unregisterEndpoint")

        val deleteKeySetup: Completable = Completable
            .defer {
                // Because this runs inside defer, the key id is read when the Completable is
                // subscribed, not when signOut is called. The store is cleared before the delete
                // request, so the ids are gone even if the request fails, and a failed delete is
                // ignored.
                val keyId = store.keyId?.toString()
                store.clear()

                if (keyId != null) {
                    backendApi.deleteKeySetupCompletable(keyId)
                        .debugLog(TAG, "signOut/deleteKeySetup")
                        .onErrorComplete()
                } else {
                    Completable.complete()
                }
            }

        // Both steps run at the same time. Any error is held until both have finished, so a failed
        // unregister doesn't stop the backend cleanup. Only an unregister error can make sign out
        // fail.
        return Completable.mergeArrayDelayError(unregisterEndpoint, deleteKeySetup)
    }

    // </editor-fold>

    override fun toString() = "AssaAbloyWithBackendDoorLock($backendApi, $guestConfig)"
}

// Logs success, error, dispose and subscribe events when logging is enabled.
private fun <T> Single<T>.debugLog(tag: String, msg: String): Single<T> {
    // With logging off, the Single is returned with no extra operators.
    if (!canLog) return this
    return doOnSuccess { Log.d(tag, "$msg [Success: $it]") }
        .doOnError { Log.d(tag, "$msg [Error: $it]") }
        .let { if (canLog) it.doOnDispose { Log.v(tag, "$msg [Disposed]") } else it }
        .let {
            if (canLog) it.doOnSubscribe {
                // Marks subscriptions that happen on the main thread.
                Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
            } else it
        }
}

// Logs completion, error, dispose and subscribe events when logging is enabled.
private fun Completable.debugLog(tag: String, msg: String): Completable {
    // With logging off, the Completable is returned with no extra operators.
    if (!canLog) return this
    return doOnComplete { Log.d(tag, "$msg [Completed]") }
        .doOnError { Log.d(tag, "$msg [Error: $it]") }
        .let { if (canLog) it.doOnDispose { Log.v(tag, "$msg [Disposed]") } else it }
        .let {
            if (canLog) it.doOnSubscribe {
                Log.v(tag, "$msg [Subscribe]${if (CodeUtils.isMainThread()) " [MainThread]" else ""}")
            } else it
        }
}
