// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): scanning for readers (locks). It records whether the app asked to scan; no reader
// is ever found by itself (see ReaderConnectionCallback).
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class ReaderConnectionController {

    private final ScanConfiguration scanConfiguration;
    private boolean scanning;
    private int scansStarted;

    ReaderConnectionController(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public synchronized void startScanning() {
        scanning = true;
        scansStarted++;
    }

    public synchronized void stopScanning() {
        scanning = false;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized int getScansStarted() {
        return scansStarted;
    }
}
