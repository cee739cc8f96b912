/*
 * Abstracts BLE scanning: it exposes permission, adapter and hardware checks, and streams scan
 * results into a coroutine channel that the caller supplies.
 */
package br.com.alneno.indigo.lklib.bluetooth

import android.bluetooth.le.ScanResult
import kotlinx.coroutines.channels.Channel

interface LKBLEScanner {

    fun isBLEPermissionGranted(): Boolean

    fun isScanning(): Boolean

    fun startScanning(channel: Channel<ScanResult>)

    fun stopScanning()

    fun isBtEnabled(): Boolean

    fun checkBleHardwareAvailable(): Boolean
}
