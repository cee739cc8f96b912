// Stand-in for the Keystep vendor BLE library smartlock.ble.core (no source or artifact here):
// the scan before Android 5. Like LollipopPeriodScanCallback it keeps what it sees and hands each
// advertisement to BleManager.onAdvertisement, which reports the locks; after scanTimeout ms (none
// when not positive) it stops and calls onScanTimeOut.
package smartlock.ble.core.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {
    public BleManager bleManager;
    public boolean scanEnabled;
    public int scanTimeout;
    public final List<BluetoothDevice> seen = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

    private boolean scanning;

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
        scanning = bleManager.bluetoothAdapter.startLeScan(this);
        if (scanning && scanTimeout > 0) {
            bleManager.handler.postDelayed(timeout, scanTimeout);
        }
    }

    public void stop() {
        if (bleManager != null) {
            bleManager.handler.removeCallbacks(timeout);
        }
        if (scanning) {
            bleManager.bluetoothAdapter.stopLeScan(this);
            scanning = false;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        seen.add(device);
        bleManager.onAdvertisement(device, rssi, scanRecord);
    }
}
