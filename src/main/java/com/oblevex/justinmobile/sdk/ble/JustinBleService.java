package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.oblevex.justinmobile.obscured.BleState;
import com.oblevex.justinmobile.obscured.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The GATT link to one lock. It reports link events as in-app broadcasts (the actions below, data
 * as hex text in EXTRA_DATA), which the session listens to, and runs onReady on the main thread
 * once the lock's services are known.
 */
public class JustinBleService {
    public static final String ACTION_GATT_CONNECTED = "com.oblevex.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_WROTE_DESCRIPTOR = "com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR";
    public static final String ACTION_DATA_AVAILABLE = "com.oblevex.bluetooth.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITE_FINISHED = "com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED";
    public static final String EXTRA_DATA = "com.oblevex.bluetooth.EXTRA_DATA";

    /**
     * The lock's response characteristic; a service holding it is one the SDK supports.
     */
    static final UUID RX_CHAR_UUID = UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Runnable onReady;
    private final BleState bleState = new BleState();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public JustinBleService(Context context, Runnable onReady) {
        this.context = context;
        this.onReady = onReady;
    }

    public BleState getBleState() {
        return bleState;
    }

    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        bleState.setConnected(false);
        bleState.setReady(false);
    }

    /**
     * The discovered services that hold the lock's response characteristic; null before
     * connecting.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (gatt == null) {
            return null;
        }
        List<BluetoothGattService> supported = new ArrayList<>();
        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getCharacteristic(RX_CHAR_UUID) != null) {
                supported.add(service);
            }
        }
        return supported;
    }

    /**
     * Turns notifications on or off locally and on the lock (its configuration descriptor).
     */
    public void enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null || characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * False when there is no link or the write could not be started.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }

    private void broadcast(String action, String data) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected before the broadcast, because the session drops broadcasts that
                // arrive while not connected.
                bleState.setConnected(true);
                broadcast(ACTION_GATT_CONNECTED, null);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The session clears the state when it handles this.
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                bleState.setReady(true);
                mainHandler.post(onReady);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcast(ACTION_GATT_WROTE_DESCRIPTOR, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                broadcast(ACTION_DATA_AVAILABLE, HexUtils.toHex(value));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcast(ACTION_DATA_WRITE_FINISHED, null);
        }
    };
}
