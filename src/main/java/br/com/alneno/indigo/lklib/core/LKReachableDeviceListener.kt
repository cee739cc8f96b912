/*
 * Callback through which subscribers receive the current list of reachable devices.
 */
package br.com.alneno.indigo.lklib.core

import br.com.alneno.indigo.lklib.entity.LKCommDevice

interface LKReachableDeviceListener {
    fun onReachableDevices(reachableDevices: MutableList<LKCommDevice>)
}
