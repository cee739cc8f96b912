/*
 * Manages a backend-held key for the configured guest. Setup creates the key and saves its id and
 * guest email in the shared store, isReady checks for that id, and signOut deletes the key and
 * empties the store. A failed setup triggers signOut.
 */
package com.zalletra.doorlock.keystep

import android.util.Log
import com.renleren.common.extensions.debugLog
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import io.reactivex.Completable
import io.reactivex.Single

class KeystepWithBackendDoorLock(
    private val backendApi: BackendApiClient,
    private val guestConfig: DoorLockGuestConfig,
    private val store: BackendStoreInterface
) : DoorLockInterface {

    val TAG: String = KeystepWithBackendDoorLock::class.java.name

    override fun setup(): Completable = backendApi
        .createKey(guestConfig)
        .debugLog("doorlock_debug", "getting CredentialId ....")
        .flatMapCompletable {
            Log.d("doorlock_debug", "response=$it")
            // Both ids are required; throwing here fails the Completable and runs the error
            // cleanup below.
            if (it.id == null || it.credentialId == null) {
                throw IllegalStateException("Response id Or CredentialId Id is null!")
            }
            store.setupId = it.id
            store.keyEmail = it.extended?.guest_email
            Log.i(TAG, "response from createKey guest_email: ${it.extended?.guest_email}")
            Completable.complete()
        }
        .doOnError {
            // Cleanup runs detached, and the original setup error still reaches the subscriber.
            signOut().subscribe()
        }

    /**
     * Reads the store when isReady is called, not when the Single is subscribed.
     */
    override fun isReady(): Single<Boolean> = Single.just(store.setupId != null)

    override fun openDoor(): Single<Boolean> = Single.just(false)

    override fun signOut(): Completable {
        val backend = Completable.defer {
            // Prefers keyId over setupId, and reads it before clear() wipes the store.
            val id = (store.keyId ?: store.setupId)?.toString()
            store.clear()

            if (id != null) {
                backendApi
                    .deleteKeySetupCompletable(id)
                    .debugLog(TAG, "signOut/deleteKeySetup")
                    .onErrorComplete()
            } else {
                Completable.complete()
            }
        }
        return Completable.mergeArrayDelayError(backend)
    }

    val keyEmail get() = store.keyEmail
}
