package com.zalletra.doorlock.loopkey

import com.google.gson.Gson
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendStoreInterface
import io.reactivex.Completable
import io.reactivex.Single

/**
 * DoorLock implementation for LoopKey door locks.
 *
 * This class provides a UI-friendly API for communicating with
 * LoopKeys door locks.
 *
 * @property guestConfig Reference to a [LoopKeyGuestConfig] with all the needed information
 * to be able to open the door
 *
 */
class LoopKeyDoorLock(private val guestConfig: LoopKeyGuestConfig,
                      private val sdk: LoopKeySDKWrapper,
                      private val store: BackendStoreInterface)
    : DoorLockInterface {

    val _gson = Gson()

    init {
        if (store.loopKeyCredentials != null) {
            // Runs only if credentials were stored earlier, but reapplies this guest config's
            // credentials, not the stored JSON.
            setup().subscribe({}, { })
        }
    }

    /**
     * This method sets up the credentials to be able to open the door
     *
     * @return Completable that completes once it has successfully stored the credentials
     */
    override fun setup(): Completable {
        return sdk.setCredentials(guestConfig.loopKeyCredentials?.serialKey,
                            guestConfig.loopKeyCredentials?.adminKey,
                            guestConfig.loopKeyCredentials?.userKey)
                .doOnComplete {
                    guestConfig.loopKeyCredentials
                    // The store is written only after the SDK accepts the credentials; a failed
                    // setCredentials leaves it unchanged.
                    store.loopKeyCredentials = _gson.toJson(guestConfig.loopKeyCredentials)
                }
    }

    override fun isReady(): Single<Boolean> {
        return sdk.isReady()
    }

    /**
     * This method opens the door
     *
     * @return True if it was able to successfully open the door
     */
    override fun openDoor(): Single<Boolean> {
        return sdk.scanAndOpenLock()
                .map {
                    // This when is an expression, so it must cover every scanLockResult value.
                    when(it) {
                        LoopKeySDKWrapper.scanLockResult.Unlocked -> true
                        LoopKeySDKWrapper.scanLockResult.Rejected -> false
                    }
                }
    }

    /**
     * This method clears the credentials from the SDK and then clears the store
     *
     * @return Completable that completes once the credentials have been cleared
     */
    override fun signOut(): Completable {
        return sdk.clearCredentials().doOnComplete {
            // The store is cleared only after the SDK clears; if the SDK errors, stored
            // credentials remain.
            store.clear()
        }
    }

    companion object {
        private val TAG = LoopKeyDoorLock::class.java.simpleName
    }

}
