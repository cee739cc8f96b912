package app.comm

import android.util.Log
import br.com.alneno.indigo.lklib.core.LKReachableDeviceImpl
import br.com.alneno.indigo.lklib.core.WatchDog
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.apache.commons.codec.binary.Base32

class ReachableTimeoutListener(private val device: LKReachableDeviceImpl) : WatchDog.WatchDogListener {
    override fun onTimeOutExpired() {
        device.scope.launch {
            UnreachableDeviceChecker(device).check()
        }
    }

    class UnreachableDeviceChecker(private val reachableDevice: LKReachableDeviceImpl) {
        private val lock = reachableDevice.mutex

        suspend fun check() {
            lock.withLock {
                Log.d("LKLIB", "Checking for Unreachable Devices")

                var unreachableDevicesFound = false

                val iterator = reachableDevice.lastSeenTimes.iterator()

                // Iterate through last seen times and check if any device timed out
                while (iterator.hasNext()) {
                    // Get current device
                    val item = iterator.next()

                    // Check if device timeout elapsed
                    if (System.currentTimeMillis() - item.value > 15000L) {
                        Log.d("LKLIB", "Unreachable Device: ${item.key}")

                        // Remove device from devices list
                        reachableDevice.devices.removeAll { Base32().encodeAsString(it.serial) == item.key }

                        // Remove device from the last seen times list
                        iterator.remove()

                        // Set unreachable device flag to true
                        unreachableDevicesFound = true
                    }
                }

                // Notify listeners about reachable devices list
                if (unreachableDevicesFound) {
                    Log.d("LKLIB", "Notifying Reachable Devices due device disappeared")
                    synchronized(reachableDevice.listeners) { reachableDevice.listeners.toList() }.forEach { it.onReachableDevices(reachableDevice.devices.map { dev -> dev.clone() as LKCommDevice }.toMutableList()) }
                }

                reachableDevice.startReachableDevicesTimeout()
            }
        }
    }
}
