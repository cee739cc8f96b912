package br.com.alneno.indigo.lklib.provider

/**
 * Define a listener for bluetooth and location status.
 */
interface LKBluetoothLocationStateListener {

    /**
     * Invoked whenever the state of the bluetooth has changed.
     */
    fun onBluetoothStateChanged(enabled: Boolean)

    /**
     * Invoked whenever the state of the locator has changed.
     */
    fun onLocationStateChanged(enabled: Boolean)

}
