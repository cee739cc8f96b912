/*
 * Wraps a Bluetooth door-lock library: a caller stores base64-decoded credentials, then scans for
 * nearby locks and unlocks the one whose serial matches them. The library calls onReachableDevices
 * with each device list, and that list is pushed into a BehaviorSubject. scanAndOpenLock registers
 * the listener, reacts to each non-empty list, puts the stored keys on the matching device and
 * enqueues an unlock command. That command's callbacks settle the returned Single. Credentials
 * must be set before scanning, or the matching step throws and the Single fails.
 */
package com.zalletra.doorlock.loopkey

import android.content.Context
import android.util.Base64

import br.com.alneno.indigo.lklib.LKLib
import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.commands.LKCommandRepository
import br.com.alneno.indigo.lklib.commands.LKCommandRunner
import br.com.alneno.indigo.lklib.commands.implementations.LKUnlockCommand
import br.com.alneno.indigo.lklib.core.LKReachableDevice
import br.com.alneno.indigo.lklib.core.LKReachableDeviceImpl
import br.com.alneno.indigo.lklib.core.LKReachableDeviceListener
import br.com.alneno.indigo.lklib.entity.LKCommDevice

import com.renleren.common.extensions.Optional
import com.renleren.common.utils.Log
import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class LoopKeySDKWrapper(context: Context) : LKReachableDeviceListener {
    /**
     * Starts empty so the non-empty filter ignores the initial replay. Because it replays the
     * latest list to each new subscriber, teardown resets it to empty so a later scan cannot act
     * on stale devices.
     */
    private var reachableDevicesSubject = BehaviorSubject.createDefault<List<LKCommDevice>>(emptyList())
    private var reachableDeviceScanSubscription: Disposable? = null
    private var credentials: LoopKeyCredentials? = null

    /**
     * Kotlin runs init blocks and property initializers in textual order, so this block must stay
     * above the scanner field.
     */
    init {
        LKLib.install(context)
    }

    // Obtained only after the library has been installed
    private val _loopkeyBLEScanner: LKReachableDevice = LKReachableDeviceImpl.INSTANCE

    /**
     * The check runs when isReady is called, not when the Single is subscribed.
     */
    fun isReady(): Single<Boolean> = Single.just(credentials != null)

    /**
     * Clears existing credentials first, so any failed call leaves none stored. Serial and user
     * key are required; the admin key may be null.
     */
    fun setCredentials(serial: String?, adminKey: String?, userKey: String?): Completable {
        credentials = null
        Log.d(
            TAG,
            "setting loopkey credentials with -> serial: $serial, adminKey: ${if (adminKey == null) "null" else "***"}, userKey: ${if (userKey == null) "null" else "***"}"
        )
        if (serial == null || userKey == null) {
            Log.e("Not configuring loopkey, missing ${if (serial == null) "Serial code" else "UserKey code"}")
            return Completable.error(Error("Invalid Credentials"))
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into the same error as missing values.
            val decodedSerial = Base64.decode(serial, Base64.NO_WRAP)
            val decodedAdminKey = adminKey?.let { Base64.decode(it, Base64.NO_WRAP) }
            val decodedUserKey = Base64.decode(userKey, Base64.NO_WRAP)
            credentials = LoopKeyCredentials(decodedSerial, decodedAdminKey, decodedUserKey)
        } catch (e: Exception) {
            return Completable.error(Error("Invalid Credentials"))
        }
        return Completable.complete()
    }

    /**
     * Deferred: credentials are only cleared once the Completable is subscribed.
     */
    fun clearCredentials(): Completable = Completable.fromAction { credentials = null }

    /**
     * Called from both unlock callbacks and from the error path. Pushing an empty list is harmless
     * because the filter drops it.
     */
    fun unsubscribeBLEListener() {
        _loopkeyBLEScanner.unsubscribe(this)
        reachableDevicesSubject.onNext(emptyList())
        reachableDeviceScanSubscription?.dispose()
    }

    enum class scanLockResult {
        Unlocked,
        Rejected
    }

    /**
     * Each subscription registers this object with the scanner. The result is Unlocked or
     * Rejected; the Single fails only when the inner stream errors.
     */
    fun scanAndOpenLock(): Single<scanLockResult> = Single.create<scanLockResult> { emitter ->
        Log.d(TAG, "_loopkeyBLEScanner.subscribe()")
        _loopkeyBLEScanner.subscribe(this)

        reachableDeviceScanSubscription = reachableDevicesSubject
            .filter { it.size > 0 }
            // Picks the device whose serial matches the credentials and applies the stored keys to it
            .map<Optional<LKCommDevice>> { devices ->
                Optional(
                    devices.firstOrNull lit@{ device ->
                        if (device.serial.contentEquals(credentials!!.serial)) {
                            // A failure while assigning keys is only logged, and the device still
                            // counts as the match.
                            try {
                                device.adminKey = credentials?.adminKey
                                device.key = credentials?.userKey
                            } catch (e: Exception) {
                                Log.e(TAG, "Error applying key/adminKey to LKCommDevice \n ${e.message}")
                            }
                            return@lit true
                        } else {
                            return@lit false
                        }
                    }
                )
            }
            .doOnNext { matchingDevice ->
                if (matchingDevice.item != null) {
                    try {
                        Log.i(TAG, "Matching LKCommDevice found: ${matchingDeviceToString(matchingDevice.item!!)}")
                        val commandRunner = LKCommandRunner.instance
                        val unlockCommand = LKCommandRepository.createUnlockCommand(object : LKUnlockCommand.Listener {
                            override fun onError(error: LKCommand.Error) {
                                Log.e(TAG, "Error callback: $error")
                                // A command error is reported as Rejected rather than as a Single
                                // error.
                                emitter.onSuccess(scanLockResult.Rejected)
                                unsubscribeBLEListener()
                            }

                            override fun onResponse(response: LKUnlockCommand.Response) {
                                Log.i(TAG, "createUnlockCommand onResponse: ${response?.toString()}")
                                unsubscribeBLEListener()
                                when (response) {
                                    // Any of these three responses counts as success; every other
                                    // response maps to Rejected.
                                    LKUnlockCommand.Response.UNLOCKED,
                                    LKUnlockCommand.Response.ALREADY_OPEN,
                                    LKUnlockCommand.Response.ALREADY_UNLOCKED -> emitter.onSuccess(scanLockResult.Unlocked)
                                    else -> emitter.onSuccess(scanLockResult.Rejected)
                                }
                            }
                        })
                        unlockCommand.device = matchingDevice.item!!
                        unlockCommand.userId = 0
                        Log.i(TAG, "commandRunner.enqueue LKUnlockCommand: ${matchingDeviceToString(unlockCommand.device)}")
                        commandRunner.enqueue(unlockCommand)
                    } catch (e: Exception) {
                        // The exception is swallowed, so the Single stays pending while scanning
                        // continues.
                        Log.e(TAG, "Error on creating unlock command:\n ${e.message}")
                    }
                }
            }
            .doOnError { e -> Log.w(TAG, "reachableDeviceScanSubscription error:\n ${e.message ?: "unknown"}") }
            .subscribe({ }, { e ->
                unsubscribeBLEListener()
                // tryOnError does not throw if the emitter has already succeeded or been disposed.
                emitter.tryOnError(e)
            })
    }
        .doOnDispose {
            // Runs when the subscriber disposes before a result arrives. It performs the same
            // teardown as unsubscribeBLEListener.
            Log.d(TAG, "_loopkeyBLEScanner.unsubscribe()")
            _loopkeyBLEScanner.unsubscribe(this)
            reachableDevicesSubject.onNext(emptyList())
            reachableDeviceScanSubscription?.dispose()
        }

    override fun onReachableDevices(reachableDevices: MutableList<LKCommDevice>) {
        try {
            // Failing to format the serials for the log must not stop the list from being
            // published.
            Log.i(TAG, "LKReachableDeviceListener onReachableDevices: ${reachableDevices.map { Base64.encodeToString(it.serial, Base64.NO_WRAP) }}")
        } catch (e: Exception) {
            Log.e(TAG, "Error converting device serial data to string \n ${e.message}")
        }
        reachableDevicesSubject.onNext(reachableDevices)
    }

    /**
     * Builds a log line with the serial in base64 and the keys masked, so only their presence
     * shows.
     */
    private fun matchingDeviceToString(device: LKCommDevice): String {
        return try {
            val serialBase64 = Base64.encodeToString(device.serial, Base64.NO_WRAP)
            val keyText = if (device.key != null) "***" else "null"
            val adminKeyText = if (device.adminKey != null) "***" else "null"
            "-> $serialBase64 | $keyText | $adminKeyText\n\n"
        } catch (e: Exception) {
            Log.e(TAG, "Error on matchingDeviceToString: \n ${e.message}")
            "Error"
        }
    }

    companion object {
        private val TAG = LoopKeySDKWrapper::class.java.simpleName
    }
}
