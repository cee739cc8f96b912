package ble

/**
 * A discovered GATT service with its characteristics.
 */
class Service2(val serviceUuid: String, val characteristics: List<Characteristic>)
