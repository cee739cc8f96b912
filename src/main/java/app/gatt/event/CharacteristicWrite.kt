package app.gatt.event

import ble.Characteristic

/**
 * Signals that the last chunk of a write to a characteristic went out.
 */
class CharacteristicWrite(characteristic: Characteristic): GattEvent()
