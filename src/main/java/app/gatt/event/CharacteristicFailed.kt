package app.gatt.event

import ble.Characteristic

/**
 * Signals that an operation on a characteristic has failed.
 */
class CharacteristicFailed(characteristic: Characteristic): GattEvent()
