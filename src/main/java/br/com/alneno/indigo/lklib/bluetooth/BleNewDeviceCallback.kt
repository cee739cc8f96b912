/*
 * Receives each device a BLE scan finds, with its signal strength, advertisement payloads and
 * advertised service UUIDs.
 */
package br.com.alneno.indigo.lklib.bluetooth

import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid

interface BleNewDeviceCallback {
    fun onNewDeviceFound(
        bluetoothDevice: BluetoothDevice, rssi: Int, serviceData: ByteArray,
        manufacturerData: ByteArray, servicesList: List<ParcelUuid>
    )
}
