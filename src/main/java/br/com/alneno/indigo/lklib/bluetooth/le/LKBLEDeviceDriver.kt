package br.com.alneno.indigo.lklib.bluetooth.le

import br.com.alneno.indigo.lklib.entity.LKCommDevice
import java.util.UUID

/**
 * Driver for a single peripheral, the one held in device.
 */
interface LKBLEDeviceDriver {
    val device: LKCommDevice

    fun connect()

    /**
     * Service and characteristic are given as UUID here, but as strings in readCharacteristic and
     * enableNotifications.
     */
    fun write(serviceUuid: UUID, characteristicUuid: UUID, data: ByteArray)

    fun close()

    fun readCharacteristic(service: String, characteristicUuid: String)

    /***
     * Enable notifications from bluetooth device
     * @comment
     * To enable notifications you have to know two things: characteristic of peripheral
     * you will enable notifications, and service that characteristic belongs to.
     * @param serviceUuid which service enable notifications from
     * @param characteristicUuid which characteristic enable notifications from
     * @param characteristicDescriptor descriptor of the characteristic
     */
    fun enableNotifications(
        serviceUuid: String,
        characteristicUuid: String,
        characteristicDescriptor: String
    )
}
