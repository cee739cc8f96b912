/*
 * Opens a Bluetooth door lock for a guest email and reports progress to an OpenDoorFragment hosted
 * in this activity. A call to openDoor stores the email and starts a chain: GetAccessToken fetches
 * an access token on a background thread, and a successful result runs KeyTask. KeyTask loads the
 * phone keys and starts a BLE scan. Each device that ibleCallback reports is matched by signal
 * strength and room against keyList, then opened, and a successful open uploads the open record
 * through OpenRecord. The steps share accessTokenStr, aMap, keyList, emailAddress and doorOpened.
 * Every failure pushes an Error state to the fragment, which is found again by fragmentTag each
 * time.
 */
package com.zalletra.doorlock.integration.keystep

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.Log
import com.galvovel.ndk_sc.LV_KeyOpenRecord
import com.galvovel.ndk_sc.LV_PhoneKey
import com.galvovel.ndk_sc.LV_RequestAction
import com.galvovel.ndk_sc.base.LV_BluetoothLeDevice
import com.galvovel.ndk_sc.ble.LV_BLEError
import com.galvovel.ndk_sc.ble.LV_BLELock
import com.galvovel.ndk_sc.ble.LV_BleCallback
import com.zalletra.app.EntityConfig
import com.zalletra.doorlock.integration.OpenDoorFragment
import com.zalletra.doorlock.integration.OpenDoorUiState
import com.zalletra.doorlock.integration.jwm.OpenDoorCallbackInterface
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.Executors
import java.util.concurrent.TimeoutException
import org.koin.standalone.KoinComponent

class KeystepOpenDoorActivity() : AppCompatActivity(),
        KoinComponent, OpenDoorCallbackInterface {
    val TAG = KeystepOpenDoorActivity::class.java.name

    // web api
    var accessTokenStr: String? = null

    /**
     * The lock is bound to ibleCallback in onCreate, but scanning only starts from KeyTask once
     * keys are loaded.
     */
    var blueLock =
            LV_BLELock()
    /**
     * Replaced as a whole on each successful key load and searched by room when a device is found,
     * so it must be filled before the scan starts.
     */
    var keyList: MutableList<LV_PhoneKey> = mutableListOf()
    /**
     * Holds the raw response of whichever request ran last: first the token response, then the key
     * response. Background tasks write it and UI-thread runnables read it.
     */
    var aMap: HashMap<String, Any>? = hashMapOf()
    var entity: EntityConfig.Status.Loaded? = null
    /**
     * Set only in onDoorOpened and never reset; the timeout runnable reads it to skip reporting an
     * error.
     */
    var doorOpened = false
    /**
     * Set by openDoor and later passed to both key loading and blueLock.OpenDoor.
     */
    var emailAddress: String? = null
    /**
     * Every state update finds the fragment through this tag, so it must match the tag used when
     * the fragment is added in onCreate.
     */
    var fragmentTag = "openDoorFragment"
    var password: String? = null

    /**
     * The window feature is requested before super.onCreate so it applies before any content is
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // Waits for the loaded entity config; a timeout or other error leaves it null
        val duration = CFDuration(1, 13)
        val tag = EntityConfig.TAG
        entity = EntityConfig.status
                .mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(duration.getLongValue(), duration.asTimeUnit)
                .onErrorResumeNext(Function<Throwable, Single<EntityConfig.Status.Loaded>> { t ->
                    val error = if (t is TimeoutException) {
                        // Rewrites the first "The source" in the timeout message into the config
                        // tag followed by ".blockingGet".
                        TimeoutException(t.message!!.replaceFirst("The source", "$tag.blockingGet"))
                    } else {
                        t
                    }
                    Single.error<EntityConfig.Status.Loaded>(error)
                })
                .toMaybe()
                .onErrorComplete()
                .blockingGet()

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().let {
            val openDoorFragment = OpenDoorFragment()
            it.add(android.R.id.content, openDoorFragment, fragmentTag)
            it.commit()
        }

        blueLock.setScanTimeout(-1)
        // Registers ibleCallback, so all scan and open events below arrive through that object.
        blueLock.init(this, ibleCallback)
    }

    /**
     * Posts a one-shot 20000 ms (20 s) runnable on the main looper. Nothing cancels it, so it
     * always runs; only doorOpened being true keeps it from stopping the scan and posting Error.
     */
    private fun startTimer() {
        Log.r(TAG, "Timer started...")

        Handler(Looper.getMainLooper()).postDelayed({
            if (doorOpened) {
                Log.r(TAG, "Door was already opened, ignoring timer")
                return@postDelayed
            }
            Log.r(TAG, "Stopped scan and set opening state to error due to timeout, exceeded 20s")
            blueLock.stopScan()

            val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
        }, 20000)
    }

    /**
     * Runs the first network step: it starts the watchdog timer, reads the authorization values
     * from the entity config and requests a token off the main thread. It then hands the response
     * to the UI thread, which calls KeyTask only when the result code is 0.
     */
    fun GetAccessToken() {
        startTimer()

        Log.r(TAG, "Getting Token...")
        val singleThreadExecutor = Executors.newSingleThreadExecutor()

        // Each config value is trimmed, and a blank value becomes null. For example, " AB1 "
        // becomes "AB1", and "   " or a missing key gives null. A null entity also gives null for
        // all five values.
        val companyCode: String? = (entity?.settings?.additionalConfigs?.get("tlj_company_code") as String?)
                ?.trim()?.takeUnless { it.isEmpty() }
        val companyLicenseCode: String? =
                (entity?.settings?.additionalConfigs?.get("tlj_company_license_code") as String?)
                        ?.trim()?.takeUnless { it.isEmpty() }

        val hotelCode: String? =
                (entity?.settings?.additionalConfigs?.get("tlj_hotel_code") as String?)
                        ?.trim()?.takeUnless { it.isEmpty() }
        val hotelName: String? =
                (entity?.settings?.additionalConfigs?.get("tlj_hotel_name") as String?)
                        ?.trim()?.takeUnless { it.isEmpty() }
        val hotelLicenseCode: String? =
                (entity?.settings?.additionalConfigs?.get("tlj_key_code") as String?)
                        ?.trim()?.takeUnless { it.isEmpty() }

        Log.r(TAG, "Trying to get token with ->\nCompanyCode: $companyCode\nCompanyLicense: $companyLicenseCode\nHotelCode: $hotelCode\n" +
                "HotelName: $hotelName\nHotelLicense: $hotelLicenseCode")
        // The request runs on a fresh single-thread executor. The shutdown call below still lets
        // this submitted task finish, and the thread ends afterwards.
        singleThreadExecutor.execute {
            try {
                aMap = LV_RequestAction.authToken(companyCode, companyLicenseCode, hotelCode, hotelName, hotelLicenseCode)
            } catch (e: Exception) {
                val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
                        as? OpenDoorFragment
                openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
                Log.r(TAG, "Error Getting Auth Token, with exception: $e")
                // Clearing aMap sends the UI-thread runnable below down its failure branch.
                aMap = null
            }

            this.runOnUiThread(Runnable {
                if (aMap == null) {
                    val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
                    openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

                    Log.r(TAG, "Error Getting Auth Token(returned map null)")
                } else {
                    try {
                        // A result of 0 means success; any other code reaches the error branch and
                        // logs the code.
                        val result: Int = aMap!!["result"] as Int
                        if (result == 0) {
                            // The token is stored before KeyTask runs because both KeyTask and
                            // OpenRecord send accessTokenStr.
                            accessTokenStr = aMap!!["accessToken"] as String?
                            Log.r(TAG, "Get token successfully")
                            KeyTask()
                        } else {
                            val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
                            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

                            Log.r(TAG, "Failed to Get Token, with result: ${result}")
                        }
                    } catch (e: NullPointerException) {
                        val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
                        openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

                        Log.r(TAG, "Failed to Get Token, with NullPointerException: $e")
                    }
                }
            })
        }
        singleThreadExecutor.shutdown()

    }

    /**
     * The second network step follows the same pattern as GetAccessToken. It overwrites aMap with
     * the key response, copies the keys into keyList and starts scanning only when at least one
     * key came back.
     */
    fun KeyTask() {
        Log.r(TAG, "Getting Keys...")
        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        singleThreadExecutor.execute {
            try {
                aMap = LV_RequestAction.loadSDKDoorKeys(accessTokenStr, emailAddress)
            } catch (e: Exception) {
                val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
                openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

                Log.r(TAG, "Error Retrieving Keys, with exception: $e")
            }

            this.runOnUiThread(Runnable {
                if (aMap == null) {
                    val openDoorFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
                    openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
                    Log.r(TAG, "Error Retrieving Keys(Returned map null)")
                } else {
                    try {
                        val result: Int = aMap!!["result"] as Int
                        if (result == 0) {
                            // The key count is read as a Long, and the key list is only read when
                            // the count is above zero. For example, a count of 0 posts Error and
                            // logs "No keys found" without scanning.
                            val count: Long = aMap!!["count"] as Long

                            if (count > 0L) {
                                val list = aMap!!["keys"] as List<LV_PhoneKey>?
                                keyList.clear()
                                keyList.addAll(list!!)
                                Log.r(TAG, "Get Keys successfully, Retrieved ${keyList.size} keys")
                                Log.r(TAG, "Scanning...")
                                // Scanning starts only after keyList is filled, so every device
                                // found afterwards can be matched against the loaded keys.
                                blueLock.startScan()
                            } else {
                                val openDoorFragment =
                                        supportFragmentManager.findFragmentByTag(fragmentTag)
                                                as? OpenDoorFragment
                                openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
                                Log.r(TAG, "No keys found")
                            }
                        } else {
                            val openDoorFragment =
                                    supportFragmentManager.findFragmentByTag(fragmentTag)
                                            as? OpenDoorFragment
                            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
                            Log.r(TAG, "Error getting keys, with result: $result")
                        }
                    } catch (e: NullPointerException) {
                        val openDoorFragment =
                                supportFragmentManager.findFragmentByTag(fragmentTag)
                                        as? OpenDoorFragment
                        openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))
                        Log.r(TAG, "Error getting keys, with NullPointerException: $e")
                    }
                }
            })
        }
        singleThreadExecutor.shutdown()

    }

    /**
     * The lock library calls these methods. A scan timeout and a failed open post Error, a found
     * device goes to checkDoorToOpen, and a successful open posts Success and uploads the record.
     * The connect, disconnect and service-discovery events are only logged.
     */
    var ibleCallback: LV_BleCallback = object : LV_BleCallback {
        override fun onScanTimeOut() {
            val openDoorFragment =
                    supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

            Log.r(TAG, "onScanTimeOut")
        }

        override fun onDeviceFound(bleDevice: LV_BluetoothLeDevice) {
            Log.r(TAG,
                    "bleDevice found with: $bleDevice, rssi: ${bleDevice.rssi}, roomId: ${bleDevice.roomID}")
            checkDoorToOpen(bleDevice)
        }

        override fun onDeviceConnected(bleDevice: LV_BluetoothLeDevice) {
            Log.r(TAG, "bleDevice ($bleDevice) connected")
        }

        override fun onDeviceServicesDiscoveredFailure(
                bleDevice: LV_BluetoothLeDevice,
        errorType: Int) {
            Log.r(TAG,
                    "bleDevice services discovered failure with: $errorType, bleDevice: $bleDevice")
        }

        override fun onDeviceDisconnected(bleDevice: LV_BluetoothLeDevice) {
            Log.r(TAG, "bleDevice ($bleDevice) disconnected")
        }

        override fun onDoorOpenFail(bleDevice: LV_BluetoothLeDevice, error: LV_BLEError, i: Int) {
            val openDoorFragment =
                    supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Error(""))

            // Stopping the scan after a failure keeps later device reports from starting further
            // open attempts.
            blueLock.stopScan()
            Log.r(TAG, "door open fail with error: $error, bleDevice: $bleDevice, i: $i")
        }

        override fun onDoorOpened(bleDevice: LV_BluetoothLeDevice, record: LV_KeyOpenRecord) {
            val openDoorFragment =
                    supportFragmentManager.findFragmentByTag(fragmentTag) as? OpenDoorFragment
            openDoorFragment?.viewModel?.uiState?.onNext(OpenDoorUiState.Success)

            Log.r(TAG,
                    "door open with bleDevice adress: ${bleDevice.address}, lv_keyOpenRecord: $record")

            // The flag is set before the scan stops so the pending timer skips its error. The
            // record upload then reuses the stored access token.
            doorOpened = true
            blueLock.stopScan()
            OpenRecord().execute(*arrayOf<LV_KeyOpenRecord>(record))
        }

        // Skips devices that are null or too weak, then opens the first matching key. The
        // tlj_min_rssi setting is a positive number that is negated, with 65 as the default. With
        // the default, the threshold is -65: a device at -70 is ignored, while one at -60 is
        // tried.
        private fun checkDoorToOpen(bleDevice: LV_BluetoothLeDevice?) {
            if (bleDevice == null) {
                Log.r(TAG, "Not trying to open lock, too far way, bleDevice null")
                return
            }

            val tljMinRssi =
                    (entity?.settings?.additionalConfigs?.get("tlj_min_rssi") as String?)
                            ?.trim()?.takeUnless { it.isEmpty() }?.toInt() ?: 65

            val tlj_min_rssi = tljMinRssi * -1

            if (bleDevice.rssi < tlj_min_rssi) {
                Log.r(TAG,
                        "Not trying to open lock, too far way, rssi: ${bleDevice.rssi} and min is: $tlj_min_rssi")
                return
            }

            Log.r(TAG, "Will try to find key to open door")
            Log.r(TAG, "KeyList size: ${keyList.size}")

            // Takes the first key whose roomId equals the device's roomID, so when rooms repeat
            // the earliest key in the list wins. With no match, the attempt is only logged and
            // scanning continues.
            val phoneKey: LV_PhoneKey? = keyList.firstOrNull { it.roomId == bleDevice.roomID }

            when (phoneKey) {
                null -> Log.r(TAG,
                        "No key found for device $bleDevice with autCode: ${bleDevice.authCode} for room: ${bleDevice.roomID}")
                else -> {
                    Log.r(TAG, "openDoor with phoneKey: $phoneKey, bleDevice: $bleDevice, keyList length: ${keyList.size} ")
                    blueLock.OpenDoor(bleDevice, phoneKey, emailAddress)
                }
            }

        }
    }

    /**
     * Only keyEmail is used here; the other parameters are ignored. A null email returns a Single
     * that emits false without any network call. Otherwise the token, key and scan chain starts,
     * and its outcome reaches the UI through the fragment's uiState.
     */
    override fun openDoor(
            keyData: String,
            shortKeyData: String,
            bluetoothName: String,
            checkinDate: String,
            checkoutDate: String,
            keyEmail: String?
    ): Single<Boolean> {
        Log.r(TAG, "openDoor with email: $keyEmail")

        this.emailAddress = keyEmail

        if (keyEmail == null) {
            Log.r(TAG, "emailAddress null")

            return Single.create<Boolean> { emitter ->
                emitter.onSuccess(false)
            }
        }

        GetAccessToken()

        return Single.create<Boolean> { emitter ->

        }
    }

    /**
     * This only stops the BLE scan; the timer posted by startTimer stays pending.
     */
    override fun cancelScan() {
        Log.r(TAG, "cancelScan due to user action")
        blueLock.stopScan()
    }


    /**
     * Uploads the open record on a background thread and only logs the outcome; a null result
     * stands for either a null response or an exception.
     */
    inner class OpenRecord() : AsyncTask<LV_KeyOpenRecord, Void, HashMap<String, Any>?>() {

        override fun doInBackground(vararg records: LV_KeyOpenRecord): HashMap<String, Any>? {
            var aMap: HashMap<String, Any>?

            try {
                // Only the first record is sent; onDoorOpened always passes exactly one.
                aMap = LV_RequestAction.addKeyOpenRecord(accessTokenStr, records[0])

                if (aMap != null) {
                    Log.r(TAG, "Records with aMap: $aMap")
                } else {
                    aMap = null

                    Log.r(TAG, "Records Fail, aMap null")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                aMap = null
            }

            return aMap
        }

        override fun onPostExecute(result: HashMap<String, Any>?) {
            super.onPostExecute(result)
            if (result == null) {
                Log.r(TAG, "Records Fail")
            } else {
                // A result code of 0 is logged as sent; any other code produces no log.
                val resultCode: Int = result["result"] as Int
                if (resultCode == 0) {
                    Log.r(TAG, "Records Sent")
                }
            }
        }
    }
}
