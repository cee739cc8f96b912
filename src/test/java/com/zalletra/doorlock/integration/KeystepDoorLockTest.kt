package com.zalletra.doorlock.integration

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.view.View
import com.galvovel.ndk_sc.LV_PhoneKey
import com.galvovel.ndk_sc.LV_RequestAction
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.doorlock.integration.keystep.KeystepOpenDoorActivity
import com.zalletra.doorlock.keystep.KeystepWithBackendDoorLock
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import smartlock.ble.core.HexUtil
import smartlock.ble.core.manager.BleManager

/**
 * The sample hotel with Keystep locks (doorlock_provider=keystep, the tlj_* codes of its key cloud):
 * the hotel issues a key for the guest's e-mail, the lock of room 204 is found and sent the key over
 * Bluetooth, it opens, and the key cloud keeps the opening record.
 */
@RunWith(RobolectricTestRunner::class)
class KeystepDoorLockTest {

    @Test
    fun keystepKeyOpensTheRoomsLockOverBluetooth() {
        hotelWithSettings("keystep", "doorlock_provider=keystep", "tlj_company_code=ZC01", "tlj_company_license_code=ZCL-7731",
                "tlj_hotel_code=H19791", "tlj_hotel_name=Sample Hotel", "tlj_key_code=HK-5521", "tlj_min_rssi=80")
        allowBluetooth()

        val run = AppRun().launch()
        val setup = setUpRoomKey(run, run.until(HomeActivity::class.java, 60))
        val key = LV_PhoneKey(0x2040001L, "204", "101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132")
        LV_RequestAction.issueKey(((doorLockManager().getStateValue() as DoorLockStatus.Ready).doorLock as KeystepWithBackendDoorLock).keyEmail, key)

        // The lock of room 204: it advertises the lock service and its room, takes the connection and
        // keeps what the phone writes to its characteristic.
        val written = mutableListOf<ByteArray>()
        val characteristic = object : BluetoothGattCharacteristic(BleManager.LOCK_CHARACTERISTIC,
                PROPERTY_WRITE or PROPERTY_NOTIFY, PERMISSION_WRITE) {
            override fun setValue(value: ByteArray?) = super.setValue(value).also { written += value!! }
        }
        val service = BluetoothGattService(BleManager.LOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(characteristic)
        val lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:5B:20:04:A1:07")
        shadowOf(lock).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).notifyConnection(lock.address)
        }

        setup.findViewById<View>(R.id.positive_btn).performClick()
        val open = run.until(KeystepOpenDoorActivity::class.java)
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        run.waitFor { scanner.scanCallbacks.isNotEmpty() }
        val advertisement = byteArrayOf(3, 0x03, 0xE0.toByte(), 0xFF.toByte(), 4, 0x09) + "204".toByteArray()
        scanner.scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(lock, ScanRecord.parseFromBytes(advertisement), -70, 0))
        }

        // The phone sends the key: a header (key ID, MAC), the key content in packets, the token.
        run.waitFor { written.lastOrNull()?.first() == 0xFF.toByte() }
        assertArrayEquals(byteArrayOf(0, 0x02, 0x04, 0x00, 0x01, 0x07, 0xA1.toByte(), 0x04, 0x20, 2), written.first())
        assertArrayEquals(HexUtil.hexToBytes(key.keyContent), written.drop(1).dropLast(1).flatMap { it.drop(1) }.toByteArray())
        val gatt = shadowOf(lock).bluetoothGatts.single()
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic, byteArrayOf(0))

        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_unlocked") && open.textOf(R.id.positive_btn) == t("ok") }
        run.waitFor { LV_RequestAction.openRecords.isNotEmpty() }
        assertEquals(listOf(0x2040001L to "204"), LV_RequestAction.openRecords.map { it.kid to it.roomId })
    }
}
