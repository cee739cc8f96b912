/*
 * Process-wide entry point. install stores the context, passes it to the Bluetooth/location state
 * provider and the network repository, and creates the BLE scanner. Until install runs,
 * provideBleManager and provideContext return null.
 */
package br.com.alneno.indigo.lklib

import android.content.Context

import ble.BleScanner

import br.com.alneno.indigo.lklib.bluetooth.LKBLEScanner
import br.com.alneno.indigo.lklib.network.LKNetworkDataRepository
import br.com.alneno.indigo.lklib.provider.LKBluetoothLocationStateProvider

import kotlin.jvm.JvmStatic

object LKLib {

    private var context: Context? = null
    private var bleScanner: LKBLEScanner? = null

    @JvmStatic
    fun install(context: Context) {
        this.context = context
        LKBluetoothLocationStateProvider.init(context)
        LKNetworkDataRepository.setContext(context)
        // A repeat install replaces the context but keeps the first scanner, which was built with
        // the earlier context.
        if (bleScanner == null) {
            bleScanner = BleScanner(context)
        }
    }

    fun installEventLogger(logger: LKEventLogger) {
        LKLibEvents.installEventLogger(logger)
    }

    fun provideBleManager(): LKBLEScanner? {
        return bleScanner
    }

    fun provideContext(): Context? {
        return context
    }

}
