package com.zalletra.doorlock.integration

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import android.util.Base64
import android.view.View
import br.com.alneno.indigo.lklib.message.LKMessageSource
import br.com.alneno.speck.Speck
import com.zalletra.app.AppRun
import com.zalletra.app.hotelWithSettings
import com.zalletra.app.t
import com.zalletra.doorlockassaabloy.integration.R
import com.zalletra.home.HomeActivity
import message.PublicMessage
import message.RawMessageBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The sample hotel with LoopKey locks (doorlock_provider=loopkey; stays validated by the hub, which
 * gives the room's lock serial, digital key and PIN): the guest's key opens the room's lock over
 * Bluetooth through lklib, and the open screen shows the room PIN.
 */
@RunWith(RobolectricTestRunner::class)
class LoopKeyDoorLockTest {

    @Test
    fun loopKeyGuestKeyOpensTheRoomsLock() {
        hotelWithSettings("loopkey", "doorlock_provider=loopkey", "authenticate_with_hub=1")
        allowBluetooth()

        val run = AppRun().launch()
        val room = run.standIns.hub.stay("R1001")!!.getAsJsonObject("extended")
        val lock = LoopKeyLock(Base64.decode(room["dlk_serial_code"].asString, Base64.NO_WRAP), Base64.decode(room["dlk_digital_key"].asString, Base64.NO_WRAP))
        val setup = setUpRoomKey(run, run.until(HomeActivity::class.java, 60))
        setup.findViewById<View>(R.id.positive_btn).performClick()

        val open = run.until(OpenDoorDialogActivity::class.java)
        run.waitFor { open.textOf(R.id.status_tv) == t("doorlock_scanning").replace("\\n", "\n") }
        open.findViewById<View>(R.id.toggle_pin).performClick()
        assertEquals(room["dlk_access_code"].asString, open.textOf(R.id.pin_code))
        lock.advertise()
        run.waitFor(30) { open.textOf(R.id.status_tv) == t("doorlock_unlocked") }
        assertEquals(1, lock.openings)
    }
}

/**
 * A LoopKey lock in Bluetooth range, on the other end of Robolectric's Bluetooth shadows: it
 * advertises its serial and roll count, serves its roll count and a UART over GATT, and answers an
 * unlock message encrypted with its door key and roll count with "OKOK", encrypted the same way.
 */
private class LoopKeyLock(private val serial: ByteArray, private val doorKey: ByteArray) {
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device: BluetoothDevice = adapter.getRemoteDevice("C0:4B:00:00:02:04")
    private val radio = Executors.newSingleThreadScheduledExecutor { Thread(it, "lock radio").apply { isDaemon = true } }
    /** The user's and the admin's roll counts, encrypted with the door key, as the lock keeps them. */
    private val rollCount = ByteArray(16).also {
        Speck().speck256_encrypt_cbc_pkcs7(doorKey, ByteArray(16), ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(3).putInt(5).array(), it)
    }
    @Volatile var openings = 0

    init {
        // A connection is answered a moment after connectGatt has returned, as over the air.
        shadowOf(device).setGattConnectionInterceptor { gatt -> radio.schedule({ connect(gatt) }, 50, TimeUnit.MILLISECONDS) }
    }

    /** Advertises every 100 ms: the LoopKey service, its roll count (service data) and its serial (manufacturer data). */
    fun advertise() {
        val advert = tlv(0x03, byteArrayOf(0xBA.toByte(), 0x01)) + tlv(0x16, byteArrayOf(0xBA.toByte(), 0x01) + rollCount + byteArrayOf(0)) + tlv(0xFF, serial)
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, advert) as ScanRecord
        radio.scheduleAtFixedRate({
            shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList().forEach {
                it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos()))
            }
        }, 0, 100, TimeUnit.MILLISECONDS)
    }

    private fun tlv(type: Int, value: ByteArray) = byteArrayOf((value.size + 1).toByte(), type.toByte()) + value

    /** A phone connects: the lock offers its services and hears what is written to its UART. */
    private fun connect(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val phone = shadow.gattCallback
        val loop = BluetoothGattService(UUID.fromString("000001ba-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        loop.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("000001bc-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { value = rollCount })
        val uart = BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val tx = BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val rx = BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        rx.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        uart.addCharacteristic(tx)
        uart.addCharacteristic(rx)
        shadow.addDiscoverableService(loop)
        shadow.addDiscoverableService(uart)
        shadow.allowCharacteristicNotification(rx)
        val received = ByteArrayOutputStream()
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = phone.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)
            override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) = phone.onCharacteristicRead(gatt, c, value, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(gatt, d, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                received.write(c.value)
                val bytes = received.toByteArray()
                if (bytes.size >= 2 && bytes.size >= 2 + ByteBuffer.wrap(bytes, 0, 2).order(ByteOrder.LITTLE_ENDIAN).short) {
                    received.reset()
                    radio.execute { answer(gatt, phone, rx, bytes.copyOfRange(2, bytes.size)) }
                }
                phone.onCharacteristicWrite(gatt, c, status)
            }
        })
        shadow.notifyConnection(device.address)
    }

    /** Unlocks for its own door key's unlock message, and says so in a message of its own, notified in 20-byte chunks. */
    private fun answer(gatt: BluetoothGatt, phone: BluetoothGattCallback, rx: BluetoothGattCharacteristic, message: ByteArray) {
        val payload = PublicMessage(message).decryptAsUser(doorKey, rollCount)
        if (String(payload.copyOfRange(0, 4)) != "UNLK") return
        openings++
        val reply = RawMessageBuilder(LKMessageSource.USER).apply { userKey = doorKey; rollCount = this@LoopKeyLock.rollCount }
                .appendBytes("OKOK".toByteArray()).build()
        val framed = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(reply.size.toShort()).array() + reply
        val chunks = framed.toList().chunked(20).map { it.toByteArray() }.toMutableList()
        if (framed.size % 20 == 0) chunks += ByteArray(0)
        chunks.forEach { chunk ->
            rx.value = chunk
            phone.onCharacteristicChanged(gatt, rx, chunk)
        }
    }
}
