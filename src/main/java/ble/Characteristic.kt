package ble

/**
 * A GATT characteristic of a service, with the value read or notified (null when none was).
 */
class Characteristic(val serviceUuid: String, val uuid: String, val value: ByteArray?) {
    val size: Int
        get() = value?.size ?: 0
}
