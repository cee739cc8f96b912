/*
 * Keeps process-wide flags for whether Bluetooth is enabled and whether GPS location is enabled,
 * and pushes changes to registered listeners. init must run first: it seeds both flags from the
 * system and registers one broadcast receiver for adapter state changes and provider changes. The
 * receiver updates a flag only on a real change. It then notifies every listener while holding
 * this object's lock, the same lock that register and unregister take. A new listener is told the
 * current values of both flags at once.
 */
package br.com.alneno.indigo.lklib.provider

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The LKBluetoothLocationStateProvider class provides a way to register
 * listeners to receive updates about the bluetooth and the location states.
 */
object LKBluetoothLocationStateProvider {

    /**
     * The location manager.
     */
    private var locationManager: LocationManager? = null

    /**
     * Tracks changes to bluetooth status.
     */
    private var bluetoothEnabled = false

    /**
     * Tracks changes to locator status.
     */
    private var locationEnabled = false

    /**
     * Registered listeners.
     */
    private val listeners = ArrayList<LKBluetoothLocationStateListener>()

    /**
     * Indicates whether the bluetooth is enabled.
     */
    val isBluetoothEnabled: Boolean
        get() {
            return bluetoothEnabled
        }

    /**
     * Indicates whether the location provider is enabled.
     */
    val isLocationEnabled: Boolean
        get() {
            return locationEnabled
        }

    /**
     * Receives updates about the bluetooth and location states.
     */
    private val stateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // EXTRA_STATE defaults to ERROR when missing, which matches neither check
                    // below, so such an intent is ignored.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // Transitional states such as turning on or turning off are skipped, so
                    // listeners see only settled on/off values.
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                        val enabled = state == BluetoothAdapter.STATE_ON
                        // A repeated STATE_ON while already enabled notifies no one.
                        if (enabled != bluetoothEnabled) {
                            bluetoothEnabled = enabled
                            synchronized(this@LKBluetoothLocationStateProvider) {
                                listeners.forEach {
                                    it.onBluetoothStateChanged(enabled)
                                }
                            }
                        }
                    }
                }
                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    // Only the GPS provider counts, and with no stored manager the state reads as
                    // disabled.
                    val enabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
                    if (enabled != locationEnabled) {
                        locationEnabled = enabled
                        synchronized(this@LKBluetoothLocationStateProvider) {
                            listeners.forEach {
                                it.onLocationStateChanged(enabled)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inits the bluetooth and location states provider.
     */
    @JvmStatic
    fun init(context: Context) {
        val ok: Boolean
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val bluetoothAdapter = bluetoothManager?.adapter
        // Before Android 12 the single BLUETOOTH permission is checked; from Android 12 on,
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN must both be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ok = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
        } else {
            val connectPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            val scanPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
            ok = connectPermission == PackageManager.PERMISSION_GRANTED && scanPermission == PackageManager.PERMISSION_GRANTED
        }
        // Without those permissions, or with no adapter on the device, Bluetooth starts as
        // disabled even if the radio is on.
        bluetoothEnabled = ok && bluetoothAdapter != null && bluetoothAdapter.isEnabled
        // The same receiver is registered for both actions, and onReceive tells them apart by the
        // intent action.
        context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        context.registerReceiver(stateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        // Kept for the receiver, which queries it again on each provider-change broadcast.
        this.locationManager = locationManager
    }

    /**
     * Registers a bluetooth and location status listener.
     */
    @Synchronized
    fun register(listener: LKBluetoothLocationStateListener) {
        // Duplicates are ignored, and a new listener gets both current states at once, so it need
        // not query them.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            listener.onBluetoothStateChanged(bluetoothEnabled)
            listener.onLocationStateChanged(locationEnabled)
        }
    }

    /**
     * Unregisters a bluetooth and location status listener.
     */
    @Synchronized
    fun unregister(listener: LKBluetoothLocationStateListener) {
        // Removing a listener that is not in the list does nothing.
        listeners.remove(listener)
    }

}
