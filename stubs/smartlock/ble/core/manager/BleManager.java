// Stand-in for smartlock.ble.core.manager.BleManager, the connection manager of the Keystep
// vendor BLE library (no source or artifact here). It holds the request LV_BLELock fills in and
// follows the connection LV_BLELock starts: connected, disconnected, service discovery failure
// and connect timeout (message 6) are reported to the LV_BleCallback. The key exchange with the
// lock is not known here, so once the lock's services are found the opening ends with
// onDoorOpenFail; no door is ever reported open. Callbacks run on the main thread.
package smartlock.ble.core.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovel.ndk_sc.LV_PhoneKey;
import com.galvovel.ndk_sc.base.LV_BluetoothLeDevice;
import com.galvovel.ndk_sc.ble.LV_BLEError;
import com.galvovel.ndk_sc.ble.LV_BleCallback;

import smartlock.ble.core.callback.ConnectCallback;
import smartlock.ble.core.state.ConnectState;

public class BleManager {
    private static final int MSG_CONNECT_TIMEOUT = 6;
    public static final int ERROR_CONNECT_TIMEOUT = 1;
    public static final int ERROR_NO_PROTOCOL = 2;

    public Context context;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public LV_BleCallback bleCallback;
    public int scanTimeout = 10000;
    public int connectTimeout = 10000;
    public final LollipopPeriodScanCallback lollipopScanCallback = new LollipopPeriodScanCallback();
    public final PeriodScanCallback periodScanCallback = new PeriodScanCallback();
    public Handler handler;
    public ConnectCallback connectCallback;
    public BluetoothGattCallback gattCallback;
    public ConnectState connectState = ConnectState.CONNECT_INIT;

    public boolean isBusy;
    public boolean isFinished;
    public LV_BluetoothLeDevice lockDevice;
    public LV_PhoneKey phoneKey;
    public String token;
    public int packetCount;
    public int packetIndex;
    public int connectCount;
    public byte[] keyIdBytes;
    public byte[] macBytes = new byte[4];
    public byte[] keyContent;

    private BluetoothGatt gatt;

    public BleManager() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CONNECT_TIMEOUT) {
                    ((ConnectCallback) msg.obj).onConnectTimeout();
                }
            }
        };
        connectCallback = new ConnectCallback() {
            @Override
            public void onConnectTimeout() {
                connectState = ConnectState.CONNECT_TIMEOUT;
                fail(ERROR_CONNECT_TIMEOUT, "Connect timeout");
            }
        };
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                            connectState = ConnectState.CONNECT_SUCCESS;
                            BleManager.this.gatt = gatt;
                            if (bleCallback != null) {
                                bleCallback.onDeviceConnected(lockDevice);
                            }
                            gatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            connectState = ConnectState.CONNECT_FAILURE;
                            LV_BluetoothLeDevice device = lockDevice;
                            close();
                            if (bleCallback != null) {
                                bleCallback.onDeviceDisconnected(device);
                            }
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            LV_BluetoothLeDevice device = lockDevice;
                            close();
                            if (bleCallback != null) {
                                bleCallback.onDeviceServicesDiscoveredFailure(device, status);
                            }
                        } else {
                            fail(ERROR_NO_PROTOCOL, "Lock protocol not available in this build");
                        }
                    }
                });
            }
        };
    }

    public void stopScan() {
        lollipopScanCallback.stop();
        periodScanCallback.stop();
    }

    /**
     * Drops the connection and the pending timeout and frees the manager for the next request.
     */
    public void close() {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        isBusy = false;
    }

    private void fail(int code, String message) {
        LV_BluetoothLeDevice device = lockDevice;
        isFinished = true;
        close();
        if (bleCallback != null) {
            bleCallback.onDoorOpenFail(device, new LV_BLEError(code, message), code);
        }
    }
}
