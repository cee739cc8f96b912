/*
 * Ties BLE scanning to app visibility by stopping the shared scanner on ON_STOP and starting it
 * again on ON_START. It acts only after it is added as an observer to a Lifecycle.
 */
package br.com.alneno.indigo.lklib

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import br.com.alneno.indigo.lklib.core.LKReachableDeviceImpl

class ApplicationObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Log.d("LKLIB", "App is Moving to Background and Scan will be Stopped")
        LKReachableDeviceImpl.INSTANCE.stopScan()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Log.d("LKLIB", "App is Moving to Foreground and Scan will be started")
        LKReachableDeviceImpl.INSTANCE.startScan()
    }

}
