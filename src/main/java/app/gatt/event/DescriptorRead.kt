/*
 * Event subtype with no payload, marking a descriptor read.
 */
package app.gatt.event

class DescriptorRead: GattEvent()
