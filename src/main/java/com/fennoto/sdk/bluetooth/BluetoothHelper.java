/*
 * Base BLE wrapper that holds the Android Bluetooth manager, the adapter and a single
 * BluetoothGatt. initialize() must run first: it obtains the manager and adapter, and the
 * LeScanner when scanMode is not 1. Methods that check for a null adapter or GATT return false or
 * do nothing until then. Scanning uses either the adapter's legacy callback (mode 1) or the
 * LeScanner with a name filter, and each needs its callback set beforehand. The static timing
 * fields are shared tuning values read by subclasses and other classes.
 */
package com.fennoto.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothHelper {
    public static final boolean DEBUG_ENABLED = false;
    private static final String TAG = BluetoothHelper.class.getSimpleName();
    public static final UUID HEART_RATE_CHAR_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor that setNotification writes.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Shared mutable settings. scanMode picks the scanning API, and the rest are delays and
     * timeouts in ms or retry counts.
     */
    public static int scanMode = 1;
    public static  int connectTimeoutMs = 8000;
    public static  int scanTimeoutMs = 5000;
    public static  int reconnectCount = 3;
    public static  int maxReconnectCount = 3;
    public static  int reconnectDelayMs = 5000;
    public static  int operationTimeoutMs = 2000;
    public static int disconnectWaitMs = 5000;
    public static int writeDelayMs = 200;
    public static int notifyDelayMs = 500;
    public static int closeWaitMs = 5000;
    public static int sleepShortMs = 200;
    public static int sleepMediumMs = 200;
    public static int sleepLongMs = 200;

    private BluetoothAdapter.LeScanCallback leScanCallback;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothManager bluetoothManager;
    protected BluetoothGatt bluetoothGatt;
    protected String deviceAddress;
    protected Context context;
    public static final int SCAN_MODE_FILTERED = 2;
    public static final int SCAN_MODE_LEGACY = 1;


    BluetoothLeScanner bleScanner = null;
    private boolean scanning = false;
    private ScanCallback scanCallback;

    public BluetoothHelper(Context context) {
        super();
        this.context = context;
    }

    public BluetoothGatt getGatt() {
        return this.bluetoothGatt;
    }

    /**
     * Writes the static field, so the change reaches every instance. Set the mode before
     * initialize(), which fetches the LeScanner only when the mode is not 1.
     */
    public void setScanMode(int mode) {
        scanMode = mode;
    }

    /**
     * Rejects null and keeps any earlier callback; returns true once the callback is stored.
     */
    public boolean setLeScanCallback(BluetoothAdapter.LeScanCallback callback) {
        if (callback == null) {
            return false;
        }

        this.leScanCallback = callback;
        return this.leScanCallback == null ? false : true;
    }

    public boolean readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            return false;
        }

        return this.bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Switches local delivery of the characteristic's changes, then writes the matching value to
     * its 0x2902 descriptor. True means only that the descriptor write was started; its outcome
     * arrives in onDescriptorWrite. Returns false if the adapter or GATT is missing or any step is
     * refused.
     */
    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGattDescriptor descriptor;
        if(this.bluetoothAdapter != null && this.bluetoothGatt != null) {
            if(!this.bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
                return false;
            }

            descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if(descriptor == null) {
                return false;
            }

            if(!descriptor.setValue((enable) ?BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                return false;
            }

            return this.bluetoothGatt.writeDescriptor(descriptor);
        }

        return false;
    }

    public boolean setScanCallback(ScanCallback scanCallback) {
        if(scanCallback == null) {
            return false;
        }
        this.scanCallback = scanCallback;
        return true;
    }

    /**
     * Scans for devices advertising exactly deviceName, with default settings. Needs
     * setScanCallback first, plus a LeScanner from initialize() in a scan mode other than 1.
     */
    public boolean startScan(String deviceName) {
        if(scanCallback == null) {
            return false;
        }

        List<ScanFilter> mScanFilters = new ArrayList<>();
        ScanSettings mScanSettings = new ScanSettings.Builder().build();
        ScanFilter btDeviceFilter = new ScanFilter.Builder().setDeviceName(deviceName).build();
        mScanFilters.add(btDeviceFilter);

        bleScanner.startScan(mScanFilters, mScanSettings, this.scanCallback);

        scanning = true;

        return true;
    }

    /**
     * Closes any previous GATT before opening a new one with autoConnect false, so only one link
     * is held. True means connectGatt accepted the request, not that the link is up; the outcome
     * arrives on the given callback.
     */
    public boolean connect(String address, BluetoothGattCallback callback) {
        BluetoothDevice device;
        if(this.bluetoothAdapter == null || address == null) {
            return false;
        }

        device = this.bluetoothAdapter.getRemoteDevice(address);
        if(device == null) {
            return false;
        }
        if(this.bluetoothGatt != null) {
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
        this.bluetoothGatt = device.connectGatt(this.context, false, callback);
        if(this.bluetoothGatt == null) {
            return false;
        }

        this.deviceAddress = address;
        return true;
    }

    public boolean isBluetoothLeSupported() {
        if(!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if(this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            return false;
        }

        return this.bluetoothGatt.writeCharacteristic(characteristic);
    }

    public boolean isBluetoothEnabled() {
        if(!this.bluetoothAdapter.isEnabled()) {
            return false;
        }

        return true;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    public boolean enableBluetooth() {
        return this.bluetoothAdapter.enable();
    }

    public boolean disableBluetooth() {
        return this.bluetoothAdapter.disable();
    }

    /**
     * Marks scanning before the adapter call, so isScanning() is true even if startLeScan returns
     * false.
     */
    public boolean startLeScan() {
        if(this.leScanCallback == null) {
            return false;
        }

        this.scanning = true;
        return this.bluetoothAdapter.startLeScan(this.leScanCallback);
    }

    public boolean stopLeScan() {
        if(this.leScanCallback == null) {
            return false;
        }

        this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        this.scanning = false;
        return true;
    }

    /**
     * Reuses an existing manager and LeScanner but fetches the adapter again on every call.
     * Returns false if the system service or the adapter is unavailable.
     */
    public boolean initialize() {
        if(this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(this.bluetoothManager == null) {
                return false;
            }
        }

        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        if(this.bluetoothAdapter == null) {
            return false;
        }
        if(1 != scanMode && this.bleScanner == null) {
            this.bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        return true;
    }

    public boolean stopScan() {
        if(scanCallback == null) {
            return false;
        }
        bleScanner.stopScan(scanCallback);
        scanning = false;
        return true;
    }

    /**
     * Disconnects and, outside mode 1, stops the LeScanner scan and drops the scanner, so
     * initialize() must run again before startScan.
     */
    public void release() {
        disconnect();
        if(1 != scanMode && this.bleScanner != null) {
            bleScanner.stopScan(scanCallback);
            bleScanner = null;
        }
    }

    /**
     * Leaves bluetoothGatt null, so a later connect() opens a fresh GATT.
     */
    public void disconnect() {
        if(this.bluetoothAdapter != null && this.bluetoothGatt != null) {
            this.bluetoothGatt.disconnect();
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
    }

    /**
     * Null before a connect or after a disconnect. The list stays empty until service discovery
     * completes.
     */
    public List getServices() {
        if(this.bluetoothGatt == null) {
            return null;
        }

        return this.bluetoothGatt.getServices();
    }
}
