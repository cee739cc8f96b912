/*
 * Pairs a Wi-Fi lock and a partial wake lock under one tag, so callers can keep Wi-Fi and the CPU
 * awake with one acquire and one release.
 */
package com.renleren.common.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import com.renleren.common.CFApp

class WakeWiFiLocks(val tag: String, val context: Context = CFApp.storedContext, val referenceCounted: Boolean = true) {

    /**
     * Created lazily on first use; both locks share the same reference-counting mode.
     */
    val wifiLock: WifiManager.WifiLock by lazy {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wm.createWifiLock(tag).apply {
            setReferenceCounted(referenceCounted)
        }
    }

    val wakeLock: PowerManager.WakeLock by lazy {
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
            .apply { setReferenceCounted(referenceCounted) }
    }

    fun acquire() {
        wifiLock.acquire()
        wakeLock.acquire()
    }

    /**
     * The isHeld checks mean release is only called on locks that are currently held.
     */
    fun release() {
        if (wifiLock.isHeld) wifiLock.release()
        if (wakeLock.isHeld) wakeLock.release()
    }
}
