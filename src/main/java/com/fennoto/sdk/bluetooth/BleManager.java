package com.fennoto.sdk.bluetooth;

import android.content.Context;

/**
 * Entry point of the BLE layer for JwmSdkActivity: hands out the shared BleConfig driver and
 * holds the timings the activity uses. It extends BluetoothHelper only for its static settings, so
 * BleManager.scanMode is the same field the driver reads in initialize() and ScanTimeoutTask
 * reads as BleConfig.scanMode.
 */
public final class BleManager extends BluetoothHelper {
    /**
     * Delay, in ms, before the first scan restart. ScanTimeoutTask then restarts every
     * scanTimeoutMs.
     */
    public static int scanTimeout = 5000;
    /**
     * Pause, in ms, after stopping a scan, after closing the driver and after a failed ping, so
     * the Bluetooth stack can let go before the next call.
     */
    public static int releaseDelay = 200;

    private BleManager() {
        super(null);
    }

    public static BleConfig getInstance(Context context) {
        return BleConfig.getInstance(context);
    }
}
