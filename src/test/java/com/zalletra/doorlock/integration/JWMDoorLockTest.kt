package com.zalletra.doorlock.integration

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.view.View
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.doorlock.integration.jwm.JWMOpenDoorActivity
import com.zalletra.doorlock.jwm.JWMWithBackendDoorLock
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.home.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/**
 * The sample hotel with JWM locks (doorlock_provider=jwm; the key server gives JWM key data): the
 * key data becomes the JWM credentials, and the door opens in JWM's own screen (JwmSdkActivity,
 * whose native library is the stand-in stubs/jwm/Lock.c): the SDK finds the room's lock by its
 * name, connects, sends the short key and reads the lock's status frame saying the door opened.
 */
@RunWith(RobolectricTestRunner::class)
class JWMDoorLockTest {

    @Test
    fun jwmKeyIsSetUpAndTheDoorOpensInJwmsScreen() {
        hotelWithSettings("jwm", "doorlock_provider=jwm")
        val keyServer = File("target/doorlock-jwm-nonius")
        File("stubs/nonius/data").copyRecursively(keyServer, overwrite = true)
        File(keyServer, "config.json").writeText(File(keyServer, "config.json").readText().replace("{", "{ \"lock_system\": \"jwm\","))
        System.setProperty("nonius.data", keyServer.path)
        allowBluetooth()

        val run = AppRun().launch()
        val setup = setUpRoomKey(run, run.until(HomeActivity::class.java, 60))
        val lock = (doorLockManager().getStateValue() as DoorLockStatus.Ready).doorLock as JWMWithBackendDoorLock
        assertEquals("JWM-204", lock.currentCredentials!!.bluetoothName)
        val key = run.standIns.nonius.keys().single().getAsJsonObject("extended")
        val door = JwmLock(key.get("bluetooth_name").asString, key.get("short_key_data_hex").asString)
        setup.findViewById<View>(R.id.positive_btn).performClick()

        val open = run.until(JWMOpenDoorActivity::class.java)
        run.waitFor { door.step(); open.textOf(R.id.status_tv) == t("doorlock_unlocked") }
        assertArrayEquals(door.key, door.received)
        assertEquals(t("ok"), open.textOf(R.id.positive_btn))
    }

    /**
     * Room 204's JWM lock on the other end of the phone's Bluetooth, played one [step] at a time:
     * it advertises its name to a scan, accepts a connection with its service (0xFFF0: the phone
     * writes on FFF2, the lock notifies on FFF1), and answers what is written with its status frame
     * ("DZF_L:", byte 12 the result: 3 opened for its own short key), in notifications of 20 bytes.
     */
    private class JwmLock(name: String, keyHex: String) {
        val key: ByteArray = keyHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        var received: ByteArray? = null
        private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D4:36:39:00:02:04").also { shadowOf(it).setName(name) }
        private val advertisement = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        private val notify = BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        }
        private val write = BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        private val service = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(notify)
            addCharacteristic(write)
        }
        private var asked: BluetoothGatt? = null

        fun step() {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.forEach { it.onLeScan(device, -60, advertisement) }
            val gatt = shadowOf(device).bluetoothGatts.lastOrNull() ?: return
            val link = shadowOf(gatt)
            if (gatt != asked) {
                asked = gatt // the link comes up on the next step, as a real one takes its time
            } else if (!link.isConnected && !link.isClosed) {
                link.notifyConnection(device.address)
                // The discovery the link-up started ends with the lock's service found.
                link.addDiscoverableService(service)
                link.allowCharacteristicNotification(notify)
                gatt.discoverServices()
            } else if (received == null && write.value != null) {
                received = write.value
                val frame = "DZF_L:".toByteArray() + ByteArray(26)
                frame[12] = if (write.value.contentEquals(key)) 3 else 0
                frame.asList().chunked(20).forEach {
                    notify.value = it.toByteArray()
                    link.gattCallback.onCharacteristicChanged(gatt, notify)
                }
            }
        }

        private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    }
}
