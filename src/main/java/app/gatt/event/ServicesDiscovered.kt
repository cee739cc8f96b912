/*
 * Event subtype that carries the list of Service2 objects found.
 */
package app.gatt.event

import ble.Service2

class ServicesDiscovered(val services: List<Service2>): GattEvent()
