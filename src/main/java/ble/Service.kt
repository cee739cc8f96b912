package ble

/**
 * The service of BleManagerCallback is the one GattCallbackDriver discovers.
 */
typealias Service = Service2
