package com.zalletra.doorlock.integration

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.view.View
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.UUID

/**
 * The sample hotel with Salto locks (doorlock_provider=salto): the backend's key becomes the JustIN
 * mobile key, and a lock in Bluetooth range takes the key and opens the door.
 */
@RunWith(RobolectricTestRunner::class)
class SaltoDoorLockTest {

    @Test
    fun saltoKeyIsSetUpAndTheLockInRangeOpens() {
        hotelWithSettings("salto", "doorlock_provider=salto")
        allowBluetooth()
        val lock = SaltoLock()

        val run = AppRun().launch()
        val setup = setUpRoomKey(run, run.until(HomeActivity::class.java, 60))
        val credential = run.standIns.nonius.keys().single().get("credential_id").asString
        assertEquals(credential, com.zalletra.doorlock.salto.SaltoSDKWrapper(RuntimeEnvironment.getApplication()).mobileKey!!.data)
        setup.findViewById<View>(R.id.positive_btn).performClick()

        // The phone found the lock's advertisement and connects; once notifications are on, the lock
        // says which protocol it speaks, takes the guest's key and grants access.
        val open = run.until(OpenDoorDialogActivity::class.java)
        run.waitFor { lock.connection() != null }
        val gatt = lock.connection()!!
        shadowOf(gatt).notifyConnection(lock.device.address)
        run.waitFor { shadowOf(gatt).latestWrittenBytes.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) }
        lock.send(gatt, byteArrayOf(0x01, 0x02, 0x00))
        run.waitFor { shadowOf(gatt).latestWrittenBytes[0] == 0x81.toByte() }
        assertEquals(credential, String(shadowOf(gatt).latestWrittenBytes.drop(3).toByteArray()))
        lock.send(gatt, byteArrayOf(0x02, 0x02))
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_unlocked") }
    }

    /** A Salto lock in range: it advertises its service and offers its response (0002) and command (0003) characteristics. */
    private class SaltoLock {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        private val service = BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        private val response = BluetoothGattCharacteristic(uuid(2), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)

        init {
            response.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(response)
            service.addCharacteristic(BluetoothGattCharacteristic(uuid(3), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            shadowOf(device).setGattConnectionInterceptor(ShadowBluetoothDevice.BluetoothGattConnectionInterceptor { gatt ->
                shadowOf(gatt).addDiscoverableService(service)
                shadowOf(gatt).allowCharacteristicNotification(response)
            })
            // Advertising data: flags, then the complete list of 128-bit service UUIDs (least significant byte first).
            val serviceUuid = uuid(1).let { java.nio.ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array().reversedArray() }
            val advertisement = byteArrayOf(0x02, 0x01, 0x06, 0x11, 0x07) + serviceUuid
            shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0))
        }

        fun connection(): BluetoothGatt? = shadowOf(device).bluetoothGatts.firstOrNull()

        /** A notification from the lock on its response characteristic. */
        fun send(gatt: BluetoothGatt, frame: ByteArray) {
            response.value = frame
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, response, frame)
        }

        private fun uuid(n: Int) = UUID.fromString("B6E6000$n-E2E3-BC82-4C72-929D0D29CA17")
    }
}
