/*
 * Connects a guest's backend-issued key to the JWM SDK so the door can be opened. setup asks the
 * backend to create a key, stores its id, builds mobile key data from the response's extended
 * fields and the guest's stay dates, saves it as JSON and passes it to the SDK, then finishes once
 * the SDK reports readiness. The constructor loads any saved key data back into the SDK, so a
 * later instance works without running setup again. signOut clears local and SDK data first, then
 * asks the backend to delete the key.
 */
package com.zalletra.doorlock.jwm

import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.doorlock.DoorLockGuestConfig
import com.zalletra.doorlock.DoorLockInterface
import com.zalletra.doorlock.backend.BackendApiClient
import com.zalletra.doorlock.backend.BackendStoreInterface
import com.zalletra.doorlock.backend.KeyResponse
import io.reactivex.Completable
import io.reactivex.Single
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

@Suppress("unused")
class JWMWithBackendDoorLock(
		private val backendApi: BackendApiClient,
		private val guestConfig: DoorLockGuestConfig,
    private val sdk: JWMSDKWrapper,
		private val store: BackendStoreInterface
) : DoorLockInterface {

	companion object {
		private val TAG: String = JWMWithBackendDoorLock::class.java.simpleName
	}

  /**
   * Used both to save key data in setup and to read it back in init, so both sides use the same
   * JSON shape.
   */
  val _gson = Gson()

  init {
    // When nothing is saved, the SDK keeps no key data until setup runs.
    store.jwmKeyCredentials?.let { sdk.setMobileKeyData(_gson.fromJson(it, JWMMobileKeyData::class.java)) }
	}

  override fun setup(): Completable = getCredentialId()
      .map {
        // Any missing extended field throws inside map, which errors the Single, so nothing is
        // saved or sent to the SDK.
        val keyDataHex = it.extended?.key_data_hex ?: throw IllegalArgumentException("keyDataHex missing")
        val shortKeyDataHex = it.extended?.short_key_data_hex ?: throw IllegalArgumentException("shortKeyDataHex missing")
        val bluetoothName = it.extended?.bluetooth_name ?: throw IllegalArgumentException("bluetoothName missing")

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Dates are converted to UTC before formatting, so 14:00 at +02:00 becomes 12:00:00.
        val checkinDate = guestConfig.checkinDate.withOffsetSameInstant(ZoneOffset.UTC).format(formatter)
        val checkoutDate = guestConfig.checkoutDate.withOffsetSameInstant(ZoneOffset.UTC).format(formatter)

        JWMMobileKeyData(
						key = keyDataHex,
						shortKey = shortKeyDataHex,
						bluetoothName = bluetoothName,
						checkinDate = checkinDate,
						checkoutDate = checkoutDate
          ).apply {
            // Saved here so the init block can restore the same key data later.
            store.jwmKeyCredentials = _gson.toJson(this)
            sdk.setMobileKeyData(this)
          }
      }
      .flatMap { isReady() }
      .ignoreElement()
      .doOnComplete { Log.r(TAG, "Setup Completed!") }
      .doOnError { e -> Log.w(TAG,"Setup Error!", e) }

	// region ✏️Backend

	@Suppress("MemberVisibilityCanBePrivate")
	private fun getCredentialId(): Single<KeyResponse> {
		var single = backendApi.createKey(guestConfig)
		// Debug logging of the request lifecycle, only when logging is enabled
		if (canLog) {
			single = single
					.doOnSuccess { Log.d(TAG, "getCredentialId [Success: $it]") }
					.doOnError { Log.d(TAG, "getCredentialId [Error: $it]") }
					.doOnDispose { Log.v(TAG, "getCredentialId [Disposed]") }
					.doOnSubscribe { Log.v(TAG, "getCredentialId [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
		}
		// A null id errors the Single, so setup stops before any key data is built.
		return single
				.map { it.apply { store.keyId = id ?: throw IllegalArgumentException("Key Id is null!") } }
	}

	// endregion

	// region ✏️SDK

  override fun isReady(): Single<Boolean> = sdk.isReady()

  override fun openDoor(): Single<Boolean> = sdk.openDoor()

  // endregion

	// region ✏️SignOut

	override fun signOut(): Completable = Completable.mergeArrayDelayError(
			Completable.defer {
				// Read before clear(), which would otherwise remove the id needed for the backend
				// delete.
				val keyId = store.keyId?.toString()
				store.clear()
				sdk.clearMobileKeyData()
				if (keyId != null) {
					var deleteKey = backendApi.deleteKeySetupCompletable(keyId)
					// Debug logging of the request lifecycle, only when logging is enabled
					if (canLog) {
						deleteKey = deleteKey
								.doOnComplete { Log.d(TAG, "signOut/deleteKeySetup [Completed]") }
								.doOnError { Log.d(TAG, "signOut/deleteKeySetup [Error: $it]") }
								.doOnDispose { Log.v(TAG, "signOut/deleteKeySetup [Disposed]") }
								.doOnSubscribe { Log.v(TAG, "signOut/deleteKeySetup [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
					}
					// A failed delete is ignored, so signOut still completes after local data has
					// been cleared.
					deleteKey.onErrorComplete()
				} else Completable.complete()
			}
	)


  // endregion

	// region ✏️Debug

  @Suppress("MemberVisibilityCanBePrivate")
  val currentCredentials: JWMMobileKeyData? get() = sdk.getCurrentMobileData()

  // endregion
}
