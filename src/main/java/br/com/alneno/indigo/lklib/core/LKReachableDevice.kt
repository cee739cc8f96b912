/*
 * Lets listeners subscribe to, and unsubscribe from, reachable-device notifications.
 */
package br.com.alneno.indigo.lklib.core

interface LKReachableDevice {
    fun subscribe(listener: LKReachableDeviceListener)

    fun unsubscribe(listener: LKReachableDeviceListener)
}
