/*
 * Event subtype that carries one Characteristic, for a changed value.
 */
package app.gatt.event

import ble.Characteristic

class CharacteristicChanged(val characteristic: Characteristic): GattEvent()
