/*
 * Event subtype that carries one Characteristic, delivered for a read.
 */
package app.gatt.event

import ble.Characteristic

class CharacteristicRead(val characteristic: Characteristic): GattEvent()
