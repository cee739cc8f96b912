/*
 * Wraps the mobile keys SDK in RxJava streams. The init block initializes the API if needed, puts
 * the resulting MobileKeys into a BehaviorSubject and runs applicationStartup; every other call
 * waits for that subject's first value. SDK transactions that report back through
 * MobileKeysCallback become Completables, and most endpoint calls then read
 * isEndpointSetupComplete as a Single<Boolean>. checkMobileKeyStatusInternal copies the lock
 * service codes from the key labels into the shared scan configuration. scan depends on that
 * configuration and emits Unlocked or Rejected when a reader connection closes.
 */
package com.zalletra.doorlock.assaabloy

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.doorlock.assaabloy.PayloadHelper.ByteArrayHelper
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

/**
 * Wrapper for the AssaAbloy Android SDK
 */
class AssaAbloySDKWrapper(private val context: Context) {

	// LOCK CONFIGURATION

	private var lockServiceCode = 1

	/**
	 * Built with lockServiceCode 1 on first access, which is the init block when the API is not
	 * yet initialized; checkMobileKeyStatusInternal later replaces the codes on the controller's
	 * configuration.
	 */
	internal val scanConfiguration: ScanConfiguration by lazy {
		ScanConfiguration.Builder(arrayOf(TapOpeningTrigger(context)), lockServiceCode)
				.setScanMode(ScanMode.OPTIMIZE_PERFORMANCE)
				.setRssiSensitivity(RssiSensitivity.HIGH)
				.setAllowBackgroundScanning(true)
				.build()
	}

	/**
	 * The package name serves as both the application id and the description.
	 */
	internal val apiConfiguration: ApiConfiguration by lazy {
		ApiConfiguration.Builder()
				.setApplicationId(context.packageName)
				.setApplicationDescription(context.packageName)
				.build()
	}

	// COMPONENTS

	/** Initialized SDK */
	internal val mobileKeysSubj: BehaviorSubject<MobileKeys> = BehaviorSubject.create()
	/** Emits the first initialized SDK instance */
	private val initializedModileKeysSingle: Single<MobileKeys> = mobileKeysSubj.firstOrError()

	/**
	 * Only logs; startScanning attaches it to the root opening trigger and stopScanning detaches
	 * it.
	 */
	private val closestLockTrigger = ClosestLockTrigger {
		Log.r(TAG, "onLockInRange $it")
	}

	/**
	 * When the API is not yet initialized, setup is posted to the UI thread, so the subject may
	 * stay empty for a while; firstOrError-based calls wait, but scan reads the subject's current
	 * value directly and needs it already set.
	 */
	init {
		val api = MobileKeysApi.getInstance()
		if (!api.isInitialized) CodeUtils.runOnUIThread {
			api.initialize(context, apiConfiguration, scanConfiguration)
			mobileKeysSubj.onNext(api.mobileKeys)
			initialize().subscribeErrors(TAG, "Init")
		} else {
			mobileKeysSubj.onNext(api.mobileKeys)
			initialize().subscribeErrors(TAG, "Init")
		}
	}

	/**
	 * Its scanConfiguration is the object that startScanning, stopScanning and
	 * checkMobileKeyStatusInternal modify.
	 */
	internal val connectionController: ReaderConnectionController by lazy {
		MobileKeysApi.getInstance().readerConnectionController
	}

	@Suppress("MemberVisibilityCanPrivate")
	private val bluetoothAdapter: BluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

	// PUBLIC API

	enum class KeyStatus {
		NONE,
		TOO_SOON,
		READY,
		TOO_LATE,
	}

	/**
	 * The only results scan emits; failures to start arrive as errors instead.
	 */
	enum class LockStatus { Unlocked, Rejected }

	// PRIVATE IMPLEMENTATION

	private fun startScanning() {
		// The trigger is attached before scanning starts so that it is in place for the first
		// readers found.
		connectionController.scanConfiguration.rootOpeningTrigger.add(closestLockTrigger)
		Log.r(TAG, "START SCANNING")
		connectionController.startScanning()
	}

	/**
	 * Undoes startScanning in reverse order and also unregisters the broadcast receiver that scan
	 * registered.
	 */
	private fun stopScanning(callback: ReaderConnectionCallback) {
		Log.r(TAG, "STOP SCANNING")
		connectionController.stopScanning()
		connectionController.scanConfiguration.rootOpeningTrigger.remove(closestLockTrigger)
		callback.unregisterReceiver()
	}

	/**
	 * A cold Single, so each subscription runs this block again and registers a new callback; it
	 * emits once, on the first closed reader connection, and any later events are dropped.
	 */
	val scan = Single.create<LockStatus> { emitter ->
		if (connectionController.isScanning) connectionController.stopScanning()
		// A failing require throws IllegalArgumentException, which Single.create delivers to the
		// subscriber as onError.
		require(!connectionController.isScanning) { "Is already scanning!" }
		require(mobileKeysSubj.value!!.isEndpointSetupComplete) { "Endpoint is not setup!" }

		Log.r(TAG, "endpointInfo: ${mobileKeysSubj.value!!.endpointInfo}")
		// The listener is registered before scanning starts so that no connection event is missed.
		val callback = ReaderConnectionCallback(context)
		callback.registerReceiver(object : ReaderConnectionListener {
			override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
				Log.r(TAG, "onReaderConnectionOpened $reader")
			}

			override fun onReaderConnectionClosed(reader: Reader, openingResult: OpeningResult) {
				Log.r(TAG, "onReaderConnectionClosed: $reader ${openingResult.openingStatus}")
				val payload = openingResult.statusPayload
				// A missing or empty status payload is counted as an unlock only when the opening succeeded.
				if (payload == null || payload.isEmpty()) {
					Log.r(TAG, "onReaderConnectionClosed: Status: ${openingResult.openingStatus} Type: ${openingResult.openingType}")
					Log.r(TAG, "onReaderConnectionLockInRangeOnClosed: DOOR_OPENED")
					if (openingResult.openingStatus == OpeningStatus.SUCCESS)
						emitter.onSuccess(LockStatus.Unlocked)
					else
						emitter.onSuccess(LockStatus.Rejected)
				} else {
					// With a non-empty payload, only the payload decides the result and the
					// opening status is ignored.
					val success = ByteArrayHelper.didUnlock(payload)
					if (success) {
						Log.r(TAG, "onReaderConnectionClosed: DOOR_UNLOCKED_SUCCESS")
						emitter.onSuccess(LockStatus.Unlocked)
					} else {
						Log.r(TAG, "onReaderConnectionClosed: DOOR_OPENED_FAILED")
						emitter.onSuccess(LockStatus.Rejected)
					}
				}
				// This stops only the controller; removing the trigger and unregistering the
				// receiver happen in the cancellable, which runs once the emitter succeeds.
				connectionController.stopScanning()
			}

			// Only logged, so the Single stays pending until a connection closes or the subscriber
			// disposes.
			override fun onReaderConnectionFailed(
					reader: Reader, openingType: OpeningType, openingStatus: OpeningStatus
			) {
				Log.r(TAG, "onReaderConnectionFailed $reader $openingType; $openingStatus")
			}
		})

		var subscription: Disposable? = null
		// Runs on disposal and after the Single succeeds or fails, so every exit stops scanning,
		// unregisters the receiver and ends the Bluetooth listener.
		emitter.setCancellable {
			stopScanning(callback)
			subscription?.dispose()
		}

		if (bluetoothAdapter.isEnabled) {
			startScanning()
		} else {
			// enable() returns false when the request cannot be started, and the scan then fails
			// at once.
			if (!bluetoothAdapter.enable()) emitter.tryOnError(Exception("Failed to enable Bluetooth!"))
			else {
				// takeUntil passes STATE_ON through and then completes, so TURNING_ON shows a
				// toast, ON starts scanning, and any other state, such as STATE_OFF, fails the
				// scan.
				var observable = RxBroadcast.fromBroadcast(context, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
						.map { it.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) }
						.takeUntil(Predicate { it == BluetoothAdapter.STATE_ON })
						.doOnNext {
							when (it) {
								BluetoothAdapter.STATE_TURNING_ON -> {
									CodeUtils.toast("Turning bluetooth on...")
								}
								BluetoothAdapter.STATE_ON -> {
									startScanning()
								}
								else -> {
									emitter.tryOnError(Exception("Bluetooth is not ON"))
								}
							}
						}
				if (canLog) observable = observable.doOnSubscribe { logSubscribe(TAG, "Listening for Bluetooth") }
				// Errors of the broadcast stream are only logged and are not forwarded to the
				// scan's emitter.
				subscription = observable.subscribe(
						Functions.emptyConsumer(),
						Consumer { logError(TAG, "Listening for Bluetooth", it) },
						Action { Log.d(TAG, "Listening for Bluetooth: completed") })
			}
		}
	}


	/**
	 * hasBeenInitialized lives in the companion, so applicationStartup runs at most once per
	 * process, however many wrappers are created; later calls only report whether the endpoint
	 * setup is complete.
	 */
	internal fun initialize(): Single<Boolean> =
			if (hasBeenInitialized) initializedModileKeysSingle.map { it.isEndpointSetupComplete }
			else initializedModileKeysSingle
					.flatMap { mobileKeys ->
						runAndReturnEndpointSetup {
							// The flag is set once applicationStartup has been called, not when
							// its transaction reports completion.
							mobileKeys.applicationStartup(this)
							hasBeenInitialized = true
						}
					}


	/**
	 * The block receives a callback tied to the emitter, so the Completable ends only when the SDK
	 * reports completion or failure.
	 */
	private inline fun completableCallback(crossinline f: MobileKeysCallback.() -> Unit): Completable {
		return Completable.create { emitter ->
			f(MobileKeysCallbackCompletable(emitter))
		}
	}

	/**
	 * isEndpointSetupComplete is read only after the transaction completes, because fromCallable
	 * defers the read until that point.
	 */
	private inline fun runAndReturnEndpointSetup(crossinline f: MobileKeysCallback.() -> Unit): Single<Boolean> =
			initializedModileKeysSingle.flatMap { mobileKeys ->
				completableCallback(f)
						.andThen(Single.fromCallable { mobileKeys.isEndpointSetupComplete })
			}

	/**
	 * Emits true when the endpoint setup is complete after the invitation has been processed.
	 */
	fun endpointSetup(invitationId: String): Single<Boolean> =
			initializedModileKeysSingle.flatMap { mobileKeys ->
				runAndReturnEndpointSetup { mobileKeys.endpointSetup(this, invitationId) }
			}


	/** Updates endpoint data and returns whether the endpoint setup is complete */
	fun endpointUpdate(): Single<Boolean> =
			initializedModileKeysSingle.flatMap { mobileKeys ->
				runAndReturnEndpointSetup { mobileKeys.endpointUpdate(this) }
			}

	fun unregisterEndpoint(): Completable =
			initializedModileKeysSingle.flatMapCompletable { mobileKeys ->
				completableCallback { mobileKeys.unregisterEndpoint(this) }
			}

	/**
	 * An update that leaves the setup incomplete fails with an error; otherwise the result
	 * reflects the key check, which also refreshes the lock service codes.
	 */
	fun updateEndpointAndCheckIfReady(): Single<Boolean> = endpointUpdate().flatMap { endpointSetup ->
		if (endpointSetup) isMobileKeyReady() else Single.error(Exception("Endpoint update failed."))
	}

	/**
	 * True only when at least one key is listed, because the internal check returns nothing but
	 * NONE or READY.
	 */
	fun isMobileKeyReady(): Single<Boolean> {
		return checkMobileKeyStatusInternal().map { keyStatus -> keyStatus == KeyStatus.READY }
	}

	private fun checkMobileKeyStatusInternal(): Single<KeyStatus> {
		return try {
			initializedModileKeysSingle.map { mobileKeys ->
				val keys: List<MobileKey> = try {
					mobileKeys.listMobileKeys()
				} catch (e: Exception) {
					Log.w(TAG, "List keys failed. Considering NO KEYS - $e")
					emptyList()
				}

				if (keys.isEmpty())
					return@map KeyStatus.NONE

				Log.i(TAG, "mobile keys labels: ${keys.map { it.label.toString() }}")

				// lock service code is the part of the label after the last '|'
				val codes: List<Int> = keys.map {
					val label = it.label
					// For a label such as "Room 12|305", lastIndexOf returns 7 and the code
					// becomes 305; a label without '|' is parsed whole, and non-numeric text
					// throws NumberFormatException, which fails the Single.
					label.substring(label.lastIndexOf("|")+1).toInt()
				}

				Log.i(TAG, "lockServiceCodes: $codes")
				// Replaces the codes on the shared scan configuration, so later scans look for
				// these codes instead of the initial 1.
				connectionController.scanConfiguration.setLockServiceCodes(*codes.toIntArray())

				return@map KeyStatus.READY
			}
		} catch (e: MobileKeysException) {
			Log.w(
					TAG,
					"checkMobileKeyStatus Error", e)
			Single.just(KeyStatus.NONE)
		}
	}

	/**
	 * Converts the SDK's callback into Completable signals; tryOnError does not raise an
	 * undeliverable error when the subscriber has already disposed.
	 */
	class MobileKeysCallbackCompletable(val emitter: CompletableEmitter) : MobileKeysCallback {

		override fun handleMobileKeysTransactionCompleted() {
			emitter.onComplete()
		}

		override fun handleMobileKeysTransactionFailed(error: MobileKeysException) {
			emitter.tryOnError(error)
		}

	}

	companion object {
		val TAG = AssaAbloySDKWrapper::class.java.simpleName

		/** Whether applicationStartup has already been run */
		var hasBeenInitialized = false

		private fun logSubscribe(tag: String, msg: String) {
			Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
		}

		private fun logError(tag: String, msg: String, e: Throwable) {
			// Each cause of a CompositeException is logged on its own line with its stack trace.
			if (e is CompositeException) {
				Log.w(tag, "$msg: error: ${e.message}")
				for (cause in e.exceptions) {
					Log.w(tag, "  \\--> $msg: error ${cause.message}", cause)
				}
			} else {
				Log.w(tag, "$msg: error: $e", e)
			}
		}

		/** Subscribes, logging subscription, disposal and errors */
		private fun <T> Single<T>.subscribeErrors(tag: String, msg: String): Disposable {
			// Success values are ignored and errors are only logged; init does not keep the
			// returned Disposable.
			var single = this
			if (canLog) single = single.doOnSubscribe { logSubscribe(tag, msg) }
			if (canLog) single = single.doOnDispose { Log.v(tag, "$msg [Disposed]") }
			return single.subscribe(Functions.emptyConsumer(), Consumer { logError(tag, msg, it) })
		}
	}
}
