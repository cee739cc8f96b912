// Stand-in for the Keystep vendor BLE library smartlock.ble.core (no source or artifact here).
// It runs the platform LE scan LV_BLELock configures, keeps every result in seen and hands each
// advertisement to BleManager.onAdvertisement, which reports the locks (see BleManager). After
// scanTimeout ms (none when not positive) the scan stops and onScanTimeOut is called.
package smartlock.ble.core.manager;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LollipopPeriodScanCallback extends ScanCallback {
    public BleManager bleManager;
    public boolean scanEnabled;
    public List<ScanFilter> scanFilters;
    public ScanSettings scanSettings;
    public int scanTimeout;
    public final List<ScanResult> seen = Collections.synchronizedList(new ArrayList<ScanResult>());

    private BluetoothLeScanner scanner;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
            if (bleManager.bleCallback != null) {
                bleManager.bleCallback.onScanTimeOut();
            }
        }
    };

    public void scan() {
        if (!scanEnabled || bleManager.bluetoothAdapter == null) {
            return;
        }
        scanner = bleManager.bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanner.startScan(scanFilters, scanSettings, this);
        if (scanTimeout > 0) {
            bleManager.handler.postDelayed(timeout, scanTimeout);
        }
    }

    public void stop() {
        if (bleManager != null) {
            bleManager.handler.removeCallbacks(timeout);
        }
        if (scanner != null) {
            scanner.stopScan(this);
            scanner = null;
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        seen.add(result);
        bleManager.onAdvertisement(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
    }
}
