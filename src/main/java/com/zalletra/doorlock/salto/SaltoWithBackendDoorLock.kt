/*
 * Connects a Salto lock to a backend: setup asks the backend to create a key for the guest config,
 * saves its id, polls until the key carries a credential id, and hands that id to the SDK wrapper
 * as the mobile key. openDoor then uses that mobile key for a Bluetooth opening and turns the
 * result into a Boolean. Setup must complete before openDoor, which reads the key set during
 * setup. signOut reverses setup: it clears local state first, then deletes the backend key.
 */
package com.zalletra.doorlock.salto

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.showLogAndTrace
import com.zalletra.app.AppObservables
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.backend.KeyResponse
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.oblevex.justinmobile.sdk.ble.JustinBle
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.Result
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter

/** Salto door with backend functionality via a [BackendApiClient] */
class SaltoWithBackendDoorLock(
        private val backendApi: BackendApiClient,
        private val guestConfig: DoorLockGuestConfig,
        private val sdk: SaltoSDKWrapper,
        private val store: BackendStoreInterface) : DoorLockInterface {

    companion object {
        private val TAG = SaltoWithBackendDoorLock::class.java.simpleName
    }

    override fun toString(): String = "SaltoWithBackendDoorLock($backendApi, $guestConfig)"

    override fun isReady(): Single<Boolean> = sdk.isMobileKeyReady()

    /**
     * Logs every terminal event to AppObservables, whatever canLog says; on error the value is
     * null, so the throwable is printed instead.
     */
    fun <T> Single<T>.log(msg: String) = doOnEvent { t, throwable -> AppObservables.log("$TAG.$msg: ${t ?: throwable}"); }

    /** Logs success, error, dispose and subscribe events when logging is enabled. */
    private fun <T> Single<T>.debugLog(msg: String): Single<T> {
        // With logging off the source is returned untouched, so no extra operators are added.
        if (!canLog) return this
        return doOnSuccess { Log.d(TAG, "$msg [Success: $it]") }
                .doOnError { e -> Log.d(TAG, "$msg [Error: $e]") }
                .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
                .doOnSubscribe { Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
    }

    /** Logs completion, error, dispose and subscribe events when logging is enabled. */
    private fun Completable.debugLog(msg: String): Completable {
        if (!canLog) return this
        return doOnComplete { Log.d(TAG, "$msg [Completed]") }
                .doOnError { e -> Log.d(TAG, "$msg [Error: $e]") }
                .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
                .doOnSubscribe { Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
    }

    /**
     * The value returned by setMobileKey is discarded, and ignoreElement drops the readiness
     * Boolean, so setup completes even when isReady emits false.
     */
    override fun setup(): Completable = getCredentialId()
            .map { sdk.setMobileKey(it.credentialId) }
            .flatMap { isReady() }
            .log("setup/isReady")
            .ignoreElement()
            .doOnComplete { Log.r(TAG, "Setup Completed!") }
            .doOnError { e -> Log.w(TAG, "Setup Error!", e) }

    fun getCredentialId(): Single<KeyResponse> = backendApi
            .createKey(guestConfig)
            .debugLog("getCredentialId")
            .flatMap {
                // A null id throws inside flatMap, so it reaches subscribers as the error of the
                // returned Single.
                val keyId = requireNotNull(it.id) { "Key Id is null!" }
                // The id is saved before polling starts, so signOut can still delete the backend
                // key if polling fails.
                store.keyId = keyId
                backendApi.retryGetKeyUntilCredentialId(keyId.toString())
            }

    private fun Context.hasPermission(permission: String): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(this, permission)
        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

    override fun openDoor(): Single<Boolean> {
        return try {
            // sdk.mobileKey is set only by setup, so calling this before setup has stored a key
            // makes the !! throw inside create, which delivers it to subscribers as an error.
            Single.create { emitter: SingleEmitter<Boolean> ->
                JustinBle.getInstance(CFApp.storedContext)
                        .startOpening(sdk.mobileKey!!, object : IJustinBleResultAndDiscoverCallbacks {
                            override fun onPeripheralFound() {
                                Log.d(TAG, "Salto DoorLock found ")
                            }

                            override fun onSuccess(result: Result) {
                                // Result code 2 emits true and code 3 emits false, matching the
                                // logged granted and rejected messages.
                                when ( result.opResult){
                                    3 -> {
                                        Log.d(TAG, "Access rejected")
                                        emitter.onSuccess(false)
                                    }
                                    2 -> {
                                        Log.d(TAG, "Access granted")
                                        emitter.onSuccess(true)
                                    }
                                }
                            }

                            // The failure is logged, shown to the user as a toast and then passed
                            // on as the Single's error.
                            override fun onFailure(e: JustinException) {
                                showLogAndTrace(TAG,e)
                                CodeUtils.toast(e.message.toString())
                                emitter.onError(e)
                            }
                        })
            }
        } catch (e: JustinException) {
            e.printStackTrace()
            Log.d(TAG, Unit.toString())
            Single.just(false)
        }
    }

    override fun signOut(): Completable {
        // defer reads the store when the Completable is subscribed, not when signOut is called.
        return Completable.mergeArrayDelayError(Completable.defer {
            // The key id must be read before store.clear, which would otherwise wipe it.
            val keyId = store.keyId?.toString()
            store.clear()
            sdk.clearMobileKey()
            if (keyId != null) {
                backendApi.deleteKeySetupCompletable(keyId)
                        .debugLog("signOut/deleteKeySetup")
                        .onErrorComplete()
            } else Completable.complete()
        })
    }

}
