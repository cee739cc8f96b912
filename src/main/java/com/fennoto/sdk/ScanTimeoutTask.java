/*
 * Restarts the BLE scan when a scan period ends: stops it, calls the activity's dispatchState with
 * notifyDelayMs, starts a new scan and reposts the activity's scanTimeoutTask after scanTimeoutMs.
 */
package com.fennoto.sdk;

import com.fennoto.sdk.bluetooth.BleConfig;

class ScanTimeoutTask
        implements Runnable {
    final JwmSdkActivity activity;

    ScanTimeoutTask(JwmSdkActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 1 uses the adapter's legacy LE scan; any other mode uses the LeScanner, filtered on
        // the activity's bleName.
        if (1 == BleConfig.scanMode) {
            SdkConfig.bleDriver.stopLeScan();
        } else {
            SdkConfig.bleDriver.stopScan();
        }

        JwmSdkActivity.dispatchState(this.activity, BleConfig.notifyDelayMs);
        if (1 == BleConfig.scanMode) {
            SdkConfig.bleDriver.startLeScan();
        } else {
            SdkConfig.bleDriver.startScan(this.activity.bleName);
        }

        this.activity.uiHandler.postDelayed(this.activity.scanTimeoutTask, (long) BleConfig.scanTimeoutMs);
    }
}
