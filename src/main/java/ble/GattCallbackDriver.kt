/*
 * Drives one BLE GATT connection for an LKCommDevice and reports outcomes as Result values offered
 * to the events channel rather than returned to callers. The request methods (connect,
 * enableNotifications, readCharacteristic, write) only start Android GATT operations. The matching
 * BluetoothGattCallback overrides receive the answers and turn them into success or failure
 * events. The gatt handle, the pending target with its chunk queue, and the inbound byte buffer
 * are shared between the requests and the callbacks. connect must run first, and services must be
 * discovered before reads, writes or notifications can find their characteristics.
 */
package ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import app.gatt.event.CharacteristicChanged
import app.gatt.event.CharacteristicWrite
import app.gatt.event.CharacteristicRead
import app.gatt.event.Disconnected
import app.gatt.event.DescriptorWrite
import app.gatt.event.DescriptorRead
import app.gatt.event.GattEvent
import app.gatt.event.ServicesDiscovered
import br.com.alneno.indigo.lklib.LKLibEvents
import br.com.alneno.indigo.lklib.bluetooth.le.LKBLEDeviceDriver
import br.com.alneno.indigo.lklib.core.WatchDog
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import exceptions.CharacteristicException
import exceptions.DescriptorReadException
import exceptions.DescriptorWriteException
import exceptions.ProtocolException
import exceptions.ServicesNotDiscoveredException
import exceptions.UnsupportedCharacteristicException
import exceptions.WriteFailureException
import kotlinx.coroutines.channels.Channel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.NoSuchElementException
import java.util.UUID
import kotlin.math.ceil

/**
 * One instance is both the callback passed to connectGatt and the driver the library calls, so
 * every field below is touched from both sides.
 */
class GattCallbackDriver(
    override val device: LKCommDevice,
    _context: Context,
    channel: Channel<Result<GattEvent>>) : BluetoothGattCallback(), LKBLEDeviceDriver {

    val context: Context = _context
    /**
     * Results go in through offer, which does not suspend and drops the result if the channel
     * cannot take it at once.
     */
    val events: Channel<Result<GattEvent>> = channel
    /**
     * Collects notification chunks until a chunk that is not 20 bytes long ends the message, then
     * is reset.
     */
    private val receivedBytes = ByteArrayOutputStream()
    /**
     * Set by write and readCharacteristic. writeNextChunk resolves it for each chunk, and a failed
     * read names it in its error.
     */
    private var pendingTarget: Characteristic? = null
    /**
     * Remaining write chunks, consumed from the front. Its emptiness decides whether
     * onCharacteristicWrite sends the next chunk or reports completion.
     */
    private var pendingChunks: MutableList<ByteArray>? = null
    /**
     * Set by connect and cleared after close on disconnect or error, so requests made while it is
     * null are skipped by the safe calls.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Started by connect and stopped by the connected callback. If it expires first, it checks the
     * system's connection state.
     */
    private val connectWatchDog = WatchDog()
    /**
     * Started once connected to cap how long the link stays open. Stopped by the disconnect and
     * error callbacks.
     */
    private val connectionWatchDog = WatchDog()


    /**
     * Only asks for disconnection. The handle is closed and cleared later, when
     * onConnectionStateChange reports the disconnected state.
     */
    override fun close() {
        gatt?.disconnect()
    }

    override fun connect() {
        // autoConnect is false and the transport is LE, with this object receiving the callbacks.
        // If device.device is null, gatt stays null and the watchdog listener later does nothing.
        gatt = device.device?.connectGatt(context, false,this, BluetoothDevice.TRANSPORT_LE)
        connectWatchDog.start(object : WatchDog.WatchDogListener{
            override fun onTimeOutExpired() {
                device.device?.let { bluetoothDevice ->
                    gatt?.let {
                        Log.d("LKLIB", "Device has timed out when trying to Connect")
                        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                        // getConnectionState returns a BluetoothProfile state constant, and the
                        // branches below act on its value.
                        val state : Int = bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
                        //Just to make sure its not in any fucked up state.
                        when(state){
                            // For values 0 and 1 the handle is disconnected, closed and cleared
                            // here, and the failure is reported directly.
                            0, 1 -> {
                                it.disconnect()
                                it.close()
                                gatt = null
                                // 129 is GATT_INTERNAL_ERROR
                                events.offer(Result.failure(ProtocolException(129)))
                            }
                            // For value 2 the normal path through close is taken, so cleanup
                            // happens in the disconnect callback.
                            2 -> {
                                close()
                            }
                            else -> {}
                        }
                    }
                }
            }

        }, 7000)
    }

    override fun enableNotifications(
        serviceUuid: String,
        characteristicUuid: String,
        characteristicDescriptor: String
    ) {
        // Cleared when gatt, the service, the characteristic or the descriptor is missing. Any of
        // these yields a single CharacteristicException event.
        var enabled = true
        gatt?.getService(UUID.fromString(serviceUuid))?.let { service ->
            service.getCharacteristic(UUID.fromString(characteristicUuid))?.let { characteristic ->
                gatt?.setCharacteristicNotification(characteristic, true)
                characteristic.getDescriptor(UUID.fromString(characteristicDescriptor))?.let { descriptor ->
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    // Success shows up later as a DescriptorWrite event from onDescriptorWrite.
                    gatt?.writeDescriptor(descriptor)
                } ?: kotlin.run{
                    enabled = false
                }
            } ?: kotlin.run{
                enabled = false
            }
        } ?: kotlin.run{
            enabled = false
        }
        if(enabled.not()) {
            LKLibEvents.logCharacteristicExtractionFailure("UART enable notification.")
            Log.d("LKLIB", "Error while enabling characteristic notifications.")
            events.offer(Result.failure(CharacteristicException(Characteristic(serviceUuid, characteristicUuid, null))))
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        super.onCharacteristicChanged(gatt, characteristic)
        try {
            Log.d("LKLIB", "Characteristic Changed for ${gatt?.device?.address}")
            if (characteristic == null) return
            val value = characteristic.value
            value?.let {
                Log.d("LKLIB", "Characteristic Chunk Data $it")
                receivedBytes.write(it)
                // If the chunk is not a full 20 bytes, it is the last one, send the complete data packet now.
                if (it.size != 20) {
                    // Example: notifications of 20, 20 and 5 bytes yield one 45-byte event. Two
                    // full 20-byte chunks stay buffered until a chunk of another length arrives.
                    val data = Characteristic(characteristic.service.uuid.toString(), characteristic.uuid.toString(), receivedBytes.toByteArray())
                    events.offer(Result.success(CharacteristicChanged(data)))
                    // Clear Received Bytes, so the data is empty for the next set.
                    receivedBytes.reset()
                }
            }
        } catch (e: IOException) {
            // OutputStream.write(ByteArray) declares IOException. If it is thrown, the chunk is
            // only logged and the buffer keeps its earlier bytes.
            Log.d("LKLIB", "onCharacteristicChanged array error.")
        }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        // Success needs GATT_SUCCESS and non-null gatt and characteristic. Every other case falls
        // to the else branch.
        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null && characteristic != null) {
            val data = Characteristic(characteristic.service.uuid.toString(),
                characteristic.uuid.toString(),
                characteristic.value
            )
            if(data.uuid == data.uuid){
                events.offer(Result.success(CharacteristicRead(data)))
                // After delivering the value the connection is disconnected, so each successful
                // read ends the session.
                close()
            }
        }
        else {
            // A failure is reported only if a target is pending. Reads and writes share that
            // field, so it may hold the last write's target.
            pendingTarget?.let {
                events.offer(Result.failure(UnsupportedCharacteristicException(it)))
            }
        }
    }

    private fun writeNextChunk() {
        Log.d("LKLIB", "Writing on Characteristic")
        // Throws when neither write nor readCharacteristic has set a target.
        val target = pendingTarget ?: throw ServicesNotDiscoveredException()
        try {
            // removeFirst throws NoSuchElementException on an empty queue, which is caught below.
            // A null queue gives a null chunk.
            val chunk = pendingChunks?.removeFirst()
            // If the service or characteristic is not found, the chunk is still consumed and no
            // event is emitted.
            gatt?.getService(UUID.fromString(target.serviceUuid))?.let { service ->
                service.getCharacteristic(UUID.fromString(target.uuid))?.apply {
                    // The following chunks are sent from onCharacteristicWrite, not from a loop
                    // here.
                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    value = chunk
                    gatt?.let {
                        if (it.writeCharacteristic(this)) {
                            return
                        } else {
                            // false means the write was not started, and the remaining chunks stay
                            // queued.
                            events.offer(Result.failure(WriteFailureException()))
                        }
                    }
                }
            }
        } catch (e: NoSuchElementException) {
            // No chunk left to write.
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("LKLIB", "Reliable Write Executed at ${gatt?.device?.address}")
            val chunks = pendingChunks
            // Each successful write callback sends the next chunk while any remain. Completion is
            // reported only after the last one.
            if (chunks != null && chunks.isNotEmpty()) {
                writeNextChunk()
            }
            else{
                characteristic?.let {
                    val data = Characteristic(
                        it.service.uuid.toString(),
                        it.uuid.toString(), it.value
                    )
                    // Reports completion with the characteristic's current value.
                    events.offer(Result.success(CharacteristicWrite(data)))
                }
            }
        } else {
            Log.d("LKLIB", "Failed onCharacteristicWrite - $status")
            // Any failing status reports a WriteFailureException. Unsent chunks stay in
            // pendingChunks until the next write replaces them.
            events.offer(Result.failure(WriteFailureException()))
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d("LKLIB", "Connected to Device")
                connectWatchDog.stop()
                // Discovery starts right after connecting, and its result arrives in
                // onServicesDiscovered.
                this.gatt?.discoverServices()
                connectionWatchDog.start(object : WatchDog.WatchDogListener{
                    override fun onTimeOutExpired() {
                        Log.d("LKLIB", "Device Reached Maximum time connected.")
                        // Expiry goes through close, so the disconnect callback does the cleanup.
                        close()
                    }
                }, 10000)
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionWatchDog.stop()
                Log.d("LKLIB", "Disconnected from Device")
                // Disconnected is emitted before the handle is closed and cleared.
                events.offer(Result.success(Disconnected()))
                this.gatt?.close()
                this.gatt = null
            }
        } else {
            // Every non-success status stops the connection watchdog and reports a
            // ProtocolException carrying the status. Only 129 leaves the handle set and just calls
            // disconnect.
            when(status) {
                // GATT_INTERNAL_ERROR
                129 -> {
                    connectionWatchDog.stop()
                    Log.d("LKLIB", "GATT_INTERNAL_ERROR")
                    this.gatt?.disconnect()
                    events.offer(Result.failure(ProtocolException(status)))
                }
                // Connection timed out or terminated by the peer.
                8, 19 -> {
                    connectionWatchDog.stop()
                    this.gatt?.close()
                    this.gatt = null
                    Log.d("LKLIB", "Connection Closed with Status $status")
                    events.offer(Result.failure(ProtocolException(status)))
                }
                else -> {
                    connectionWatchDog.stop()
                    this.gatt?.close()
                    this.gatt = null
                    Log.d("LKLIB", "Connection Closed with Status $status")
                    // Only statuses outside the listed ones are also logged through LKLibEvents.
                    LKLibEvents.logGattError(status)
                    events.offer(Result.failure(ProtocolException(status)))
                }
            }
        }
    }

    override fun onDescriptorRead(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        super.onDescriptorRead(gatt, descriptor, status)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("LKLIB", "Reading Descriptor of ${gatt?.device?.address}")
            events.offer(Result.success(DescriptorRead()))
        } else {
            Log.d("LKLIB", "Failed onCharacteristicRead - $status")
            events.offer(Result.failure(DescriptorReadException()))
        }
    }



    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("LKLIB", "Write Descriptor of ${gatt?.device?.address}")
            // Completes the descriptor write started by enableNotifications.
            events.offer(Result.success(DescriptorWrite()))
        } else {
            Log.d("LKLIB", "Failed onDescriptorWrite - $status")
            events.offer(Result.failure(DescriptorWriteException()))
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)
        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null) {
            Log.d("LKLIB", "onServicesDiscovered ${gatt.device.address}")
            // Each service becomes a Service2 whose characteristics carry that service's uuid and
            // a null value.
            events.offer(Result.success(ServicesDiscovered(gatt.services.map {
                Service2(it.uuid.toString(), it.characteristics.map { characteristic ->
                    Characteristic(it.uuid.toString() , characteristic.uuid.toString() , null)
                })
            })))
        } else {
            Log.d("LKLIB", "Failed onServicesDiscovered - $status")
            events.offer(Result.failure(ServicesNotDiscoveredException()))
        }
    }

    override fun readCharacteristic(service: String, characteristicUuid: String) {
        // Set before the lookup, so a failing onCharacteristicRead can name this target.
        pendingTarget = Characteristic(service, characteristicUuid,null)
        // If gatt is null or the service is missing, no event is emitted at all.
        gatt?.getService(UUID.fromString(service))?.let { gattService ->
            gattService.getCharacteristic(UUID.fromString(characteristicUuid))?.let {
                // The value arrives in onCharacteristicRead.
                gatt?.readCharacteristic(it)
            } ?: kotlin.run{
                events.offer(Result.failure(UnsupportedCharacteristicException( Characteristic(service, characteristicUuid,null))))
            }
        }
    }

    override fun write(serviceUuid: UUID, characteristicUuid: UUID, data: ByteArray) {
        val chunks = mutableListOf<ByteArray>()
        // Example: 45 bytes give ceil(45 / 20) = 3 chunks, covering ranges 0–20, 20–40 and 40–45.
        val total = ceil( (data.size.toDouble() / 20) ).toInt()
        // Empty data gives total 0 and an empty queue, so writeNextChunk finds nothing to remove
        // and nothing is written.
        if(total > 0) {
            for (index in 0 until total) {
                var endIndex = ((index + 1) * 20)
                // Clamps the last chunk to the end of the data.
                if (endIndex >= data.size) {
                    endIndex = data.size
                }
                chunks.add(data.copyOfRange(index * 20, endIndex))
            }
        }
        // Replaces any earlier queue, discarding its unsent chunks.
        pendingChunks = chunks
        pendingTarget = Characteristic(serviceUuid.toString(), characteristicUuid.toString(), null)
        // Only the first chunk is sent here, and the rest follow from onCharacteristicWrite.
        writeNextChunk()
    }

}
