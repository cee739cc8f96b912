/*
 * Singleton BLE client for a device with service fff0, notify characteristic fff1 and write
 * characteristic fff2. connect() opens a GATT link through the base class and blocks on
 * connectWaiter until GattCallbackHandler reports service discovery. startNotifications() then
 * writes the notify descriptor and blocks on notifyWaiter, and writeData() sends 20-byte packets,
 * waiting on writeWaiter after each. The callback handler moves connectionState through 3
 * (disconnected), 1 (link up), 2 (services found) and 4 (descriptor written), and forwards states
 * and incoming data to the BleController passed to connect(). Static helpers reach hidden
 * Bluetooth framework members by reflection.
 */
package com.fennoto.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class BleConfig extends BluetoothHelper {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Maximum bytes per characteristic write; writeData() splits payloads at this size.
     */
    public static final int PACKET_SIZE = 20;
    /**
     * Values stored in connectionState and passed to BleController.onStateChanged; describeState
     * gives their text. The value 2 is the state set once services are discovered.
     */
    public static final int STATE_WRITE_ENABLED = 4;
    public static final int STATE_RSSI_CHANGE = 10;
    public static final int STATE_NOT_SUPPORTED = -1;
    public static final int STATE_DISCONNECTED = 3;
    public static final int SCAN_STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 1;
    private static final String TAG = BleConfig.class.getSimpleName();
    /**
     * Connect attempts ConnectTask makes before it reports a failure.
     */
    public static final int MAX_ATTEMPTS = 3;
    /**
     * The timeout ConnectTask passes to connect(), in ms: link up plus service discovery. Three
     * attempts fit in the 8 s an open is given.
     */
    public static final int CONNECT_TIMEOUT_MS = 2000;
    /**
     * Pauses, in ms, after a failed connect, after a successful connect before notifications are
     * enabled, and after a disconnect.
     */
    public static final int SLEEP_RETRY = 200;
    public static final int SLEEP_OPEN = 200;
    public static final int SLEEP_FINISH = 200;

    /**
     * Created lazily by getInstance; one instance is shared through this static field.
     */
    private static BleConfig instance = null;
    private Timer rssiTimer;
    /**
     * Each waiter pairs a blocking wait with the callback that ends it: onServicesDiscovered sets
     * connectWaiter, onDescriptorWrite sets notifyWaiter and onCharacteristicWrite sets
     * writeWaiter.
     */
    BleSession connectWaiter = new BleSession();
    BleSession notifyWaiter = new BleSession();
    BleSession writeWaiter = new BleSession();
    /**
     * Starts at 3 (disconnected). It is written here, in GattCallbackHandler and by the disconnect
     * paths.
     */
    public int connectionState = 3;
    /**
     * Receives state changes and notification data; replaced on every connect().
     */
    BleController listener = null;
    /**
     * Float distance estimates appended by onReadRemoteRssi, which also trims and clears the list.
     */
    List rssiSamples;

    /**
     * Bound to this instance, so GATT events update its state and release its waiters.
     */
    private final BluetoothGattCallback gattCallback = new GattCallbackHandler(this);

    private BleConfig(Context context) {
        super(context);

        this.listener = null;
        this.rssiTimer = null;
        this.rssiSamples = new ArrayList();

    }

    /**
     * Synchronized so concurrent first calls build only one instance. The context matters only at
     * creation: a null context before then returns null, and after creation any context is
     * ignored.
     */
    public synchronized static BleConfig getInstance(Context context) {
        BleConfig result;
        if(instance == null) {
            if(context == null) {
                result = null;
                return result;
            }

            instance = new BleConfig(context);
        }

        result = instance;

        return result;
    }

    /**
     * Reads BluetoothDevice's static sService field by reflection, then invokes the service's
     * onLeServiceUp when serviceUp is true or onBrEdrDown when it is false. A missing field, a
     * null service or a failed call ends the method without effect.
     */
    public static void setLeServiceState(boolean serviceUp) {
        try {
            Field serviceField = BluetoothDevice.class.getDeclaredField("sService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(null);
            if (service == null) {
                return;
            }
            if (serviceUp) {
                try {
                    Method upMethod = service.getClass().getDeclaredMethod("onLeServiceUp");
                    upMethod.setAccessible(true);
                    upMethod.invoke(service);
                } catch(Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                try {
                    Method downMethod = service.getClass().getDeclaredMethod("onBrEdrDown");
                    downMethod.setAccessible(true);
                    downMethod.invoke(service);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception ignored){
        }
    }

    /**
     * Text for the state codes above; any other code gives "unknown".
     */
    public static String describeState(int state) {
        String description;
        if(state == -1) {
            description = "Bluetooth not support";
        } else if(state == 1) {
            description = "Bluetooth connected";
        } else if(state == 2) {
            description = "Bluetooth service discovery";
        } else if(state == 3) {
            description = "Bluetooth disconnected";
        } else if(state == 4) {
            description = "Bluetooth write enable";
        } else if(state == 10) {
            description = "RSSI change";
        } else {
            description = "unknown";
        }

        return description;
    }

    /**
     * Returns 1 when the device at address is connected, 3 when it is not, and -1 when it cannot
     * tell. It tries BluetoothDevice's hidden isConnected() first, then the service's
     * getConnectionState(device), where 1 counts as connected. If both lookups fail, the result
     * stays -1.
     */
    public static int getDeviceConnectionState(String address) {
        int state = -1;
        boolean connected = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return state;
        }
        // Devices reporting this manufacturer get -1 without a lookup.
        if(Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            return state;
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        try {
            Field serviceField = BluetoothDevice.class.getDeclaredField("sService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(null);
            if(service == null) {
                return -1;
            }
            try {
                Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                isConnectedMethod.setAccessible(true);
                boolean deviceConnected = (Boolean) isConnectedMethod.invoke(device);
                isConnectedMethod.setAccessible(false);
                connected = deviceConnected;
            } catch(Exception e) {
                // Fall back to asking the Bluetooth service for the connection state
                Method getStateMethod = service.getClass().getDeclaredMethod("getConnectionState", BluetoothDevice.class);
                getStateMethod.setAccessible(true);
                int stateValue = (Integer) getStateMethod.invoke(service, device);
                getStateMethod.setAccessible(false);
                connected = (stateValue == 1)?true:false;
            }

            if(!connected) {
                state = 3;
            } else {
                state = 1;
            }
        } catch(Exception ignored){
        }
        return state;
    }

    /**
     * Blocks the caller for up to timeoutMS, waiting for onServicesDiscovered to release
     * connectWaiter. Any nonzero wait result tears the link down and returns false. The listener
     * is set and the waiter is reset before the link is opened, so they are in place before any
     * callback can arrive.
     */
    public boolean connect(String address, BleController controller, int timeoutMS) {
        this.listener = controller;
        this.connectWaiter.reset();
        if(!super.connect(address, this.gattCallback)) {
            return false;
        }
        if(this.connectWaiter.waitForResult(timeoutMS) != 0) {
            this.disconnect();
            return false;
        }
        return true;
    }

    /**
     * Returns false without writing if the GATT, the fff0 service or the fff2 characteristic is
     * still missing after one short pause. Otherwise it sends the packets in order and waits up to
     * disconnectWaitMs for each write callback before the next. A refused write or a failed wait
     * returns false, and any earlier packets have already been sent.
     */
    public boolean writeData(byte[] data) {
        if(this.bluetoothGatt == null) {
            return false;
        }
        if(this.bluetoothGatt.getService(SERVICE_UUID) == null) {
            try {
                Thread.sleep(BluetoothHelper.sleepMediumMs, 0);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            if(this.bluetoothGatt.getService(SERVICE_UUID) == null) {
                return false;
            }
        }
        BluetoothGattCharacteristic characteristic = this.bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(WRITE_CHAR_UUID);
        if(characteristic == null) {
            try {
                Thread.sleep(BluetoothHelper.sleepLongMs, 0);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            characteristic = this.bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(WRITE_CHAR_UUID);
            if(characteristic == null) {
                return false;
            }
        }

        // Split the data into packets of at most 20 bytes
        int packetCount = data.length / 20;
        // Rounds up for a partial tail. For example, 45 bytes gives 2 + 1 = 3 packets, and the
        // last holds 45 - 2*20 = 5 bytes. Empty data gives 0 packets and returns true with nothing
        // written.
        if(data.length % 20 != 0) {
            ++packetCount;
        }
        int packetIndex;
        for(packetIndex = 0; packetIndex < packetCount;++packetIndex) {
            // Reset before each write is issued, ahead of that write's callback.
            this.writeWaiter.reset();
            byte[] packet;
            if(packetIndex + 1 != packetCount) {
                packet = new byte[20];
            } else {
                packet = new byte[data.length - packetIndex * 20];
            }
            int byteIndex;
            for(byteIndex = 0; byteIndex < packet.length; ++byteIndex) {
                packet[byteIndex] = data[packetIndex * 20 + byteIndex];
            }
            characteristic.setValue(packet);
            if(!this.bluetoothGatt.writeCharacteristic(characteristic)) {
                return false;
            }
            if(this.writeWaiter.waitForResult(BluetoothHelper.disconnectWaitMs) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls gatt.disconnect() maxReconnectCount times (3 by default), sleeping closeWaitMs (5000
     * by default) and querying the connection state after each. It then closes the GATT and sets
     * state 3. With the defaults it blocks about 15 s, and it returns at once if there is no
     * adapter or GATT.
     */
    public void forceDisconnect(String address) {
        if(this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            return;
        }
        int attempt;
        for(attempt = 0; attempt < BluetoothHelper.maxReconnectCount; ++attempt) {
            this.bluetoothGatt.disconnect();
            try {
                Thread.sleep(BluetoothHelper.closeWaitMs);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            BleConfig.getDeviceConnectionState(address);
        }
        this.bluetoothGatt.close();
        this.bluetoothGatt = null;
        this.connectionState = 3;
    }

    @Override
    public void disconnect() {
        // Sets disconnected before the base class closes the link, so the state reads 3 even when
        // no GATT was open.
        this.connectionState = 3;
        super.disconnect();
    }

    public int getConnectionState() {
        return this.connectionState;
    }

    /**
     * True only in state 2, which onServicesDiscovered sets. State 1 (link up, discovery pending)
     * and state 4 (descriptor written) both return false.
     */
    public boolean isConnected() {
        return this.connectionState == 2;
    }

    public boolean isWriteEnabled() {
        return this.connectionState == 4;
    }

    /**
     * True when the last connect() got through service discovery, so the lock woke up and what
     * failed afterwards was the link.
     */
    public boolean checkAwake() {
        return this.connectWaiter.succeeded();
    }

    public boolean isDisconnected() {
        return this.connectionState == 3;
    }

    /**
     * Turns on fff1 notifications without waiting for the descriptor write and without retrying
     * the lookups.
     */
    public boolean enableNotification() {
        if(this.bluetoothGatt == null) {
            return false;
        }

        if(this.bluetoothGatt.getService(SERVICE_UUID) == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = this.bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_CHAR_UUID);
        if(characteristic == null) {
            return false;
        }

        if(!this.setNotification(characteristic, true)) {
            return false;
        }

        return true;
    }

    /**
     * Needs state 2, so it only works after a successful connect(). It retries the service and
     * characteristic lookups once after a short pause, then blocks up to operationTimeoutMs for
     * onDescriptorWrite to confirm the enable value through notifyWaiter.
     */
    public boolean startNotifications() {
        if(this.bluetoothGatt == null) {
            return false;
        }
        if(this.connectionState != 2) {
            return false;
        }

        if(this.bluetoothGatt.getService(SERVICE_UUID) == null) {
            try {
                Thread.sleep(BluetoothHelper.sleepMediumMs, 0);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            if(this.bluetoothGatt.getService(SERVICE_UUID) == null) {
                Log.w(BleConfig.TAG, "没有找到fff0");
                return false;
            }
        }

        BluetoothGattCharacteristic characteristic = this.bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_CHAR_UUID);
        if(characteristic == null) {
            try {
                Thread.sleep(BluetoothHelper.sleepLongMs, 0);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            characteristic = this.bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_CHAR_UUID);
            if(characteristic == null) {
                Log.w(BleConfig.TAG, "没有找到fff1");
                return false;
            }
        }

        this.notifyWaiter.reset();
        if(!this.setNotification(characteristic, true)) {
            return false;
        }
        if(this.notifyWaiter.waitForResult(BluetoothHelper.operationTimeoutMs) != 0) {
            Log.w(BleConfig.TAG, "唤醒异常, timeout");
            return false;
        }

        return true;
    }
}
