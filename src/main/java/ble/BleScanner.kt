package ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.alneno.indigo.lklib.bluetooth.LKBLEScanner
import kotlinx.coroutines.channels.Channel

/**
 * LKBLEScanner over the platform's BluetoothLeScanner: every scan result goes into the channel
 * that startScanning was given.
 */
class BleScanner(private val context: Context) : LKBLEScanner {

    private var scanning = false
    private var callback: ScanCallback? = null

    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    override fun isBLEPermissionGranted(): Boolean {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun isScanning(): Boolean = scanning

    override fun startScanning(channel: Channel<ScanResult>) {
        val scanner = adapter?.bluetoothLeScanner ?: return
        if (scanning) stopScanning()
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                channel.trySend(result)
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                results.forEach { channel.trySend(it) }
            }

            override fun onScanFailed(errorCode: Int) {
                Log.d("LKLIB", "BLE scan failed: $errorCode")
                scanning = false
            }
        }
        callback = scanCallback
        scanner.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback)
        scanning = true
    }

    override fun stopScanning() {
        callback?.let { adapter?.bluetoothLeScanner?.stopScan(it) }
        callback = null
        scanning = false
    }

    override fun isBtEnabled(): Boolean = adapter?.isEnabled == true

    override fun checkBleHardwareAvailable(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter != null
}
