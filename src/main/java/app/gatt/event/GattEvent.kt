/*
 * Sealed root of these event types, so a when over them can be exhaustive.
 */
package app.gatt.event

sealed class GattEvent
