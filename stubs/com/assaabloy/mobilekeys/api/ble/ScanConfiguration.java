// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): how to scan: the opening triggers, the lock service codes of the locks to look
// for, the scan mode and RSSI sensitivity.
package com.assaabloy.mobilekeys.api.ble;

public class ScanConfiguration {

    private final RootOpeningTrigger rootOpeningTrigger;
    private int[] lockServiceCodes;
    private final ScanMode scanMode;
    private final RssiSensitivity rssiSensitivity;
    private final boolean allowBackgroundScanning;

    private ScanConfiguration(Builder builder) {
        rootOpeningTrigger = new RootOpeningTrigger(builder.openingTriggers);
        lockServiceCodes = builder.lockServiceCodes;
        scanMode = builder.scanMode;
        rssiSensitivity = builder.rssiSensitivity;
        allowBackgroundScanning = builder.allowBackgroundScanning;
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public synchronized void setLockServiceCodes(int... lockServiceCodes) {
        this.lockServiceCodes = lockServiceCodes.clone();
    }

    public synchronized int[] getLockServiceCodes() {
        return lockServiceCodes.clone();
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public RssiSensitivity getRssiSensitivity() {
        return rssiSensitivity;
    }

    public boolean isAllowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int[] lockServiceCodes;
        private ScanMode scanMode;
        private RssiSensitivity rssiSensitivity;
        private boolean allowBackgroundScanning;

        public Builder(OpeningTrigger[] openingTriggers, int... lockServiceCodes) {
            this.openingTriggers = openingTriggers.clone();
            this.lockServiceCodes = lockServiceCodes.clone();
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setRssiSensitivity(RssiSensitivity rssiSensitivity) {
            this.rssiSensitivity = rssiSensitivity;
            return this;
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
