/*
 * Drives one BLE exchange with a device: a driver built over the device pushes GATT events into a
 * bounded channel, and a single coroutine handles them in order. After services are discovered,
 * the session either reads the roll-count characteristic or enables notifications and then writes
 * pendingPayload once the descriptor write succeeds. A read or notification result is held in
 * lastResult and the connection is closed; only the Disconnected event hands the held result, or a
 * failure, to commResponseChannel. Driver failures go to the same channel, most after closing the
 * connection.
 */
package app.comm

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
import ble.Characteristic
import ble.GattCallbackDriver
import br.com.alneno.indigo.lklib.core.DeviceCommand
import br.com.alneno.indigo.lklib.core.WatchDog
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import exceptions.CharacteristicException
import exceptions.DescriptorReadException
import exceptions.DescriptorWriteException
import exceptions.ProtocolException
import exceptions.ServicesNotDiscoveredException
import exceptions.UnsupportedCharacteristicException
import exceptions.WriteFailureException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch

class PeripheralSession(
    commDevice: LKCommDevice,
    context: Context,
    private val commResponseChannel: Channel<Result<ByteArray>>
) : CoroutineScope, WatchDog.WatchDogListener {
    /**
     * Buffers up to five events before a sender has to wait.
     */
    private val commandChannel = Channel<Result<GattEvent>>(5)
    private val watchDog = WatchDog()
    /**
     * Bytes written to the TX characteristic once the notification descriptor write succeeds;
     * empty by default.
     */
    internal var pendingPayload: ByteArray = byteArrayOf()

    /**
     * Built with commandChannel, which is how the driver's GATT events reach receiveLoop.
     */
    internal val bleDevice = GattCallbackDriver(commDevice, context, commandChannel)
    /**
     * Read at service discovery: READ_ROLL_COUNT reads the roll-count characteristic, and any
     * other value enables notifications and later writes pendingPayload.
     */
    internal var mode: DeviceCommand = DeviceCommand.READ_ROLL_COUNT
    /**
     * Set by a roll-count read or a notification and cleared once delivered, so a later disconnect
     * with no new result reports a failure.
     */
    private var lastResult: Result<ByteArray>? = null

    /**
     * Declared above the init block, so it is already initialized when launch reads it; moving the
     * init block above it would make launch fail. SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Default + SupervisorJob()


    init {
        // Single consumer loop for the driver events
        launch { receiveLoop() }
    }


    /**
     * Handles one event at a time, so handleEvent never runs alongside itself and lastResult needs
     * no locking.
     */
    private suspend fun receiveLoop() {
        while (true) {
            try {
                Log.d("LKLIB", "Wait channel message")
                val event = commandChannel.receive()
                handleEvent(event)
            } catch (e: ClosedReceiveChannelException) {
                Log.d("LKLIB", "Channel Closed")
            }
        }
    }

    private fun handleEvent(received: Result<GattEvent>) {
        Log.d("LKLIB", "Channel message received " + received)
        // Every failure is forwarded after the when, including types not listed; ProtocolException
        // is the only listed case that does not close the connection.
        received.onFailure { e ->
            when (e) {
                is UnsupportedCharacteristicException -> {
                    Log.d("LKLIB", "Failed to Read Characteristic")
                    bleDevice.close()
                }

                is CharacteristicException -> {
                    Log.d("LKLIB", "Failed to Enable Notification")
                    bleDevice.close()
                }

                is ProtocolException -> {
                    Log.d("LKLIB", "Fail to Connect")
                }

                is ServicesNotDiscoveredException -> {
                    Log.d("LKLIB", "Fail to discover services")
                    bleDevice.close()
                }

                is WriteFailureException -> {
                    Log.d("LKLIB", "Fail to write on characteristic")
                    bleDevice.close()
                }

                is DescriptorReadException -> {
                    Log.d("LKLIB", "Fail to read descriptor")
                    bleDevice.close()
                }

                is DescriptorWriteException -> {
                    Log.d("LKLIB", "Fail to write descriptor")
                    bleDevice.close()
                }
            }
            // trySend does not suspend, so a slow reader of commResponseChannel never stalls the
            // event loop.
            commResponseChannel.trySend(Result.failure(e))
        }

        if (received.isFailure) return

        val value = received.getOrThrow()
        Log.d("LKLIB", "BLE Driver method receive: $value")

        when (value) {
            is CharacteristicChanged -> {
                // A notification means the device answered, so the watchdog is stopped before the
                // payload is handled.
                watchDog.stop()
                value.characteristic.value?.let { message ->
                    Log.d("LKLIB", "Message Received: $message")
                    try {
                        // Drops the first two bytes: a 5-byte message gives a 3-byte payload,
                        // while a message shorter than two bytes throws and is reported as a
                        // failure in the catch below.
                        val payload = message.copyOfRange(2, message.size)
                        // The payload is held, not sent; it is delivered when a Disconnected event
                        // arrives after the close.
                        lastResult = Result.success(payload)
                        bleDevice.close()
                    } catch (e: Exception) {
                        commResponseChannel.trySend(Result.failure(e))
                        print(e.toString())
                    }
                }
            }

            is CharacteristicWrite -> {}

            is CharacteristicRead -> {
                // Only the roll-count characteristic produces a result; a read of any other
                // characteristic just closes the connection.
                if (value.characteristic.uuid == LK_ROLL_COUNT_CHARACTERISTIC_UUID) {
                    print("Roll Count was Read")
                    value.characteristic.value?.let {
                        // The raw bytes are stored on the device as its roll count and also held
                        // as the result.
                        bleDevice.device.rollCount = it
                        lastResult = Result.success(it)
                    } ?: run {
                        Log.d("LKLIB", "Failed to Obtain Roll Count from Characteristic")
                        commResponseChannel.trySend(
                            Result.failure(
                                UnsupportedCharacteristicException(
                                    Characteristic(
                                        LK_SERVICE_ROLL_COUNT_UUID,
                                        LK_ROLL_COUNT_CHARACTERISTIC_UUID,
                                        null
                                    )
                                )
                            )
                        )
                    }
                }
                bleDevice.close()
            }

            is Disconnected -> {
                Log.d("LKLIB", "Disconnected With Success: $lastResult")
                Log.d("LKLIB", "Ofering Result after disconnect: $lastResult")
                // With no held result the disconnect counts as a failed exchange, and
                // ProtocolException(129) is sent instead.
                lastResult?.let {
                    commResponseChannel.trySend(it)
                    lastResult = null
                } ?: run {
                    commResponseChannel.trySend(Result.failure(ProtocolException(129)))
                }
            }

            is DescriptorWrite -> {
                Log.d("LKLIB", "Descriptor Wrote with Success")
                // The payload is written only after enabling notifications is confirmed, so the
                // device's reply on the RX characteristic arrives as a CharacteristicChanged
                // event.
                bleDevice.write(
                    UUID.fromString(LK_SERVICE_UART_SERVICE_UUID_FORMATTED),
                    UUID.fromString(LK_TX_CHARACTERISTIC_UUID_FORMATTED),
                    pendingPayload
                )
            }

            is DescriptorRead -> {}


            is ServicesDiscovered -> {
                try {
                    // first throws NoSuchElementException when a service is absent; both services
                    // must be present before either path starts, even though each path uses only
                    // one of them.
                    value.services.first {
                        it.serviceUuid == LK_SERVICE_ROLL_COUNT_UUID
                    }
                    print("Found Loop Service")
                    value.services.first {
                        it.serviceUuid == LK_SERVICE_UART_SERVICE_UUID_FORMATTED
                    }
                    print("Found UART Service")
                    if (mode == DeviceCommand.READ_ROLL_COUNT) {
                        bleDevice.readCharacteristic(
                            LK_SERVICE_ROLL_COUNT_UUID,
                            LK_ROLL_COUNT_CHARACTERISTIC_UUID
                        )
                    } else {
                        bleDevice.enableNotifications(
                            LK_SERVICE_UART_SERVICE_UUID_FORMATTED,
                            LK_RX_CHARACTERISTIC_UUID_FORMATTED,
                            LK_CONFIG_CHARACTERISTIC_UUID
                        )
                    }
                } catch (e: NoSuchElementException) {
                    // Whichever service was missing, the failure is reported as an unsupported
                    // roll-count characteristic.
                    Log.d("LKLIB", "Failed to Find RollCount or UART service")
                    commResponseChannel.trySend(
                        Result.failure(
                            UnsupportedCharacteristicException(
                                Characteristic(
                                    LK_SERVICE_ROLL_COUNT_UUID,
                                    LK_ROLL_COUNT_CHARACTERISTIC_UUID,
                                    null
                                )
                            )
                        )
                    )
                }

            }
        }
    }

    override fun onTimeOutExpired() {
    }

    /**
     * The roll-count and UART service strings are compared with the discovered services'
     * serviceUuid values, and the UART and TX strings are parsed with UUID.fromString for the
     * write. LK_CONFIG_CHARACTERISTIC_UUID holds the standard Client Characteristic Configuration
     * descriptor value, passed when enabling notifications.
     */
    private companion object {
        const val LK_SERVICE_ROLL_COUNT_UUID = "000001ba-0000-1000-8000-00805f9b34fb"
        const val LK_ROLL_COUNT_CHARACTERISTIC_UUID = "000001bc-0000-1000-8000-00805f9b34fb"
        const val LK_SERVICE_UART_SERVICE_UUID_FORMATTED = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"
        const val LK_TX_CHARACTERISTIC_UUID_FORMATTED = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"
        const val LK_RX_CHARACTERISTIC_UUID_FORMATTED = "6e400003-b5a3-f393-e0a9-e50e24dcca9e"
        const val LK_CONFIG_CHARACTERISTIC_UUID = "00002902-0000-1000-8000-00805f9b34fb"
    }
}
