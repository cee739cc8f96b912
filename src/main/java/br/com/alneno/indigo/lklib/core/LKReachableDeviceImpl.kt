/*
 * Tracks BLE devices seen in scans and pushes the current list to subscribed listeners. The first
 * subscribe calls startScan. Its coroutine has the scanner feed ScanResults into a channel, parses
 * each record under the mutex and hands it to addDevice. addDevice matches entries by serial
 * bytes, and updateDevice compares their fields; a new or changed entry notifies every listener.
 * Bluetooth and location callbacks restart scanning while listeners exist, and the 15-minute scan
 * watchdog stops, cancels and relaunches scanning.
 */
package br.com.alneno.indigo.lklib.core

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import android.util.Log
import app.comm.ReachableTimeoutListener as ReachableDevicesTimeoutListener
import br.com.alneno.indigo.lklib.LKBLEServices
import br.com.alneno.indigo.lklib.LKLib
import br.com.alneno.indigo.lklib.bluetooth.LKBLEScanner
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import br.com.alneno.indigo.lklib.provider.LKBluetoothLocationStateListener
import br.com.alneno.indigo.lklib.provider.LKBluetoothLocationStateProvider
import tlv.TlvParser
import org.apache.commons.codec.binary.Base32
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LKReachableDeviceImpl(
    private val scanner: LKBLEScanner?
) : LKReachableDevice, LKBluetoothLocationStateListener, WatchDog.WatchDogListener {

    companion object {

        /**
         * Built when the companion object is first loaded, which also runs the init registration.
         * When the scanner is null, starting and stopping a scan skip the scanner calls.
         */
        private val sharedInstance =
            LKReachableDeviceImpl(LKLib.provideBleManager())

        val INSTANCE: LKReachableDeviceImpl get() = sharedInstance
    }

    /**
     * Dispatch copies this list under its own lock, so callbacks don't iterate a list that another
     * thread is changing.
     */
    internal val listeners: MutableList<LKReachableDeviceListener> =
        Collections.synchronizedList(mutableListOf())
    /**
     * Entries are matched by serial bytes, and a changed entry is moved to the end.
     */
    internal val devices: MutableList<LKCommDevice> =
        Collections.synchronizedList(mutableListOf())
    /**
     * Keyed by the Base32 text of the MAC bytes, and holds the wall-clock milliseconds of the
     * latest scan result for that device.
     */
    internal val lastSeenTimes: MutableMap<String, Long> = mutableMapOf()
    /**
     * Rendezvous channel: a send waits until a receive loop takes the result.
     */
    private val scanResults = Channel<ScanResult>()
    private val scanWatchDog = WatchDog()
    private val devicesWatchDog = WatchDog()
    /**
     * Several receive loops can run at once, so this lock keeps their addDevice calls from
     * interleaving.
     */
    internal val mutex = Mutex()

    /**
     * onTimeOutExpired cancels only this scope's children, so the scope stays usable for the
     * relaunch.
     */
    internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job())

    init {
        // Registration happens once, when the singleton is built, so state callbacks can arrive
        // before anyone subscribes. The handlers therefore check for listeners.
        LKBluetoothLocationStateProvider.register(this)
    }

    /**
     * Copies the latest scan values into device and returns true if name, address, RSSI, DFU flag,
     * roll count or time-settled flag differ from the stored values.
     */
    private fun updateDevice(
        device: LKCommDevice,
        advertisedData: ByteArray?,
        rssi: Int,
        rollCount: ByteArray?,
        isInDfuMode: Boolean,
        bluetoothDevice: BluetoothDevice,
    ): Boolean {

        var hasChanges = false

        if (device.name != bluetoothDevice.name) {
            device.name = bluetoothDevice.name
            hasChanges = true
        }

        if (device.device?.address != bluetoothDevice.address) {
            device.device = bluetoothDevice
            hasChanges = true
        }

        val oldRssi = device.rssi

        device.rssi = rssi

        // Any RSSI difference counts as a change, so listeners hear about signal fluctuations too.
        if (oldRssi != device.rssi) {

            hasChanges = true
        }

        if (device.isInDFUMode != isInDfuMode) {

            device.isInDFUMode = isInDfuMode

            hasChanges = true
        }

        // Bit 0 of byte 18 flags pending logs
        val hasLogsToSync = advertisedData?.let {
            // Reading byte 18 needs at least 19 bytes, so shorter or null data yields false. For
            // example, byte 18 = 0x11 gives true.
            if (it.size < 19) false else (it[18].toInt() and 1) == 1
        } ?: false

        // Stored without setting hasChanges, so a change here alone triggers no notification.
        device.hasLogsToSync = hasLogsToSync


        // contentEquals treats two nulls as equal and a null against an array as different.
        if (!device.rollCount.contentEquals(rollCount)) {

            device.rollCount = rollCount

            hasChanges = true
        }

        // Bit 4 of byte 18 cleared means the device time is settled
        val isTimeSettled = advertisedData?.let {
            // For example, byte 18 = 0x10 gives false and 0x01 gives true. Missing or short data
            // counts as not settled.
            if (it.size < 19) false else (it[18].toInt() and 0b00010000) == 0
        } ?: false

        if (device.isTimeSettled != isTimeSettled) {

            device.isTimeSettled = isTimeSettled

            hasChanges = true
        }

        return hasChanges
    }

    /**
     * Drops results whose MAC bytes are null. Otherwise it refreshes or creates the entry and
     * notifies listeners when it is new or changed.
     */
    private fun addDevice(
        device: BluetoothDevice,
        rssi: Int,
        advertisedData: ByteArray?,
        macAddress: ByteArray?,
        serviceUuids: List<ParcelUuid>,
    ) {

        // Bytes 2..17 of the advertised data hold the roll count
        val currentRollCount = advertisedData?.let {

            // Indices 2 through 17 need 18 bytes, and the copy is 16 bytes because the end index
            // is exclusive.
            if (it.size < 18)
                null
            else
                it.copyOfRange(2, 18)

        }

        if (macAddress != null) {
            val existingCommDevice =
                devices.firstOrNull { it.serial.contentEquals(macAddress) }
            val addingItem = existingCommDevice == null

            val commDevice = existingCommDevice ?: LKCommDevice(
                macAddress
            )

            // The device counts as in DFU mode when its advertised service UUIDs include the DFU
            // service.
            val updated = updateDevice(
                commDevice, advertisedData, rssi, currentRollCount,
                serviceUuids.contains(ParcelUuid.fromString(LKBLEServices.DFU_SERVICE.service)),
                device,
            )

            val key = Base32().encodeAsString(macAddress)

            lastSeenTimes[key] = System.currentTimeMillis()

            if (addingItem || updated) {

                // A new entry is not in the list yet, so indx is -1 and it is only appended. An
                // existing changed entry is removed and re-added at the end.
                if (updated) {
                    val indx =
                        devices.indexOfFirst { it.serial.contentEquals(commDevice.serial) }

                    if (indx != -1)
                        devices.removeAt(indx)
                }

                devices.add(commDevice)
                // Listeners get the live devices list, not the clones that subscribe hands out.
                synchronized(listeners) { listeners.toList() }.forEach { it.onReachableDevices(devices) }
            }
        }
    }

    internal fun startReachableDevicesTimeout() {
        devicesWatchDog.start(ReachableDevicesTimeoutListener(this), 5000)
    }

    /**
     * Each enabled callback launches startScan, which launches its own receive loop, so repeated
     * events can leave several loops running.
     */
    override fun onBluetoothStateChanged(enabled: Boolean) {
        if (enabled && listeners.isNotEmpty())
            scope.launch {
                startScan()
            }
    }

    override fun onLocationStateChanged(enabled: Boolean) {
        if (enabled && listeners.isNotEmpty())
            scope.launch {
                startScan()
            }
    }

    /**
     * Runs on the scan watchdog's timer thread. It stops the scanner and the devices watchdog,
     * cancels every receive loop and then launches a fresh scan, which restarts both watchdogs.
     */
    override fun onTimeOutExpired() {
        stopScan()

        devicesWatchDog.stop()

        Log.d("LKLIB", "Stop Scanning Due Scan Timeout")

        scope.coroutineContext.cancelChildren()

        scope.launch {

            Log.d("LKLIB", "Start Scanning After Scan Timeout")

            startScan()

        }
    }

    fun startScan() {

        scope.launch {

            scanner?.startScanning(scanResults)

            // 900000 ms is 15 minutes, and expiry calls onTimeOutExpired. A new start replaces the
            // stored listener and timer.
            scanWatchDog.start(this@LKReachableDeviceImpl, 900000)
            startReachableDevicesTimeout()

            try {
                while (true) {
                    val result = scanResults.receive()

                    // Results without a scan record are skipped.
                    result.scanRecord?.let { record ->

                        mutex.withLock {
                            val scanRecord = record.bytes
                            // Service data and manufacturer data from the advertisement
                            val advertisingData =
                                TlvParser.extractValue(scanRecord, 0x16)
                            val macAddressData =
                                TlvParser.extractValue(scanRecord, -1)

                            addDevice(
                                result.device,
                                result.rssi,
                                advertisingData,
                                macAddressData,
                                record.serviceUuids
                            )
                        }
                    }
                }
            }
            catch (e: ClosedReceiveChannelException){
                // Reached when the channel closes without a cause. Cancellation is not caught
                // here, and it also ends the loop.
                Log.d("LKLib", "Channel is Closed to receive values")
            }
        }
    }

    fun stopScan() {
        scanner?.stopScanning()
    }

    /**
     * Shares this instance's lock with unsubscribe. Scanning starts only when the list was empty
     * before the add, and a listener that is already present is ignored.
     */
    @Synchronized
    override fun subscribe(listener: LKReachableDeviceListener) {

        val startScan = listeners.isEmpty()

        if (!listeners.contains(listener)) {
            listeners.add(listener)

            if (devices.isNotEmpty()) {

                // A new subscriber gets copies made by clone while the devices lock is held.
                val clonedDevices: MutableList<LKCommDevice> = ArrayList(devices.size)

                synchronized(devices) {
                    devices.forEach {
                        clonedDevices.add(it.clone() as LKCommDevice)
                    }
                }

                listener.onReachableDevices(clonedDevices)
            }

            if (startScan)
                startScan()
        }
    }

    @Synchronized
    override fun unsubscribe(listener: LKReachableDeviceListener) {
        listeners.remove(listener)

        // Only removing the last listener stops the scanner and the 15-minute watchdog.
        if (listeners.isEmpty()) {
            stopScan()
            scanWatchDog.stop()
        }
    }
}
