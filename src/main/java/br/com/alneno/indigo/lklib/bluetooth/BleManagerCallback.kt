package br.com.alneno.indigo.lklib.bluetooth

import ble.Characteristic
import ble.Service

/**
 * Callbacks for actions made on ble manager,
 */
interface BleManagerCallback {
    /**
     * Callback onConnected, it will run when a connection is stabilished.
     */
    fun onConnected()

    /**
     * Callback onServicesDiscovered, it will be called when ble manager discovers all services
     * on the ble peripheral.
     * @param services list of services on ble peripheral
     */
    fun onServicesDiscovered(services: List<Service>)

    /**
     * Callback onNotificationsEnabled, it will be called after notifications are enabled.
     */
    fun onNotificationsEnabled()

    /**
     * Calback onNotificationsReceived, it will be called after a characteristic is notified.
     * @param result result from a reading across a characteristic
     */
    fun onNotificationsReceived(result: ByteArray)

    /**
     * Callback onReadCharacteristic, it will be called when ble has read a characteristic.
     * @param characteristics list of characteristics on ble device.
     */
    fun onReadCharacteristic(characteristics: List<Characteristic>)

    /**
     * Callback onError, it will be called after an error occoured on ble device.
     */
    fun onError()

}
