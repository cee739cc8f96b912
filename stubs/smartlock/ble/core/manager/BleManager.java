// Stand-in for smartlock.ble.core.manager.BleManager, the connection manager of the Keystep
// vendor BLE library (no source or artifact here; its lock protocol is not known, so this one is
// plain and documented, with no cryptography). It holds the request LV_BLELock fills in and follows
// the connection LV_BLELock starts. Callbacks to the LV_BleCallback run on the main thread.
// - A lock advertises the 16-bit service FFE0 and its room ID as its local name (manufacturer data,
//   if any, as its auth code); the scans report such a device with onDeviceFound.
// - Once connected, the lock's service FFE0 and its characteristic FFE1 are found, notifications on
//   FFE1 are turned on, and the request is written to FFE1, one packet after the other's write:
//   [0x00, key ID (4 bytes), the MAC's last 4 bytes reversed, packet count], then each key content
//   packet [index 1..count, up to 19 bytes of key content], then [0xFF, token as UTF-8].
// - The lock answers with a change of FFE1: [0x00] opened, which gives onDoorOpened with an opening
//   record (key ID, room, time); any other first byte is its refusal code, given to onDoorOpenFail.
// Connect timeout (message 6), disconnection and service discovery failure are reported too.
package smartlock.ble.core.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovel.ndk_sc.LV_KeyOpenRecord;
import com.galvovel.ndk_sc.LV_PhoneKey;
import com.galvovel.ndk_sc.base.LV_BluetoothLeDevice;
import com.galvovel.ndk_sc.ble.LV_BLEError;
import com.galvovel.ndk_sc.ble.LV_BleCallback;

import smartlock.ble.core.HexUtil;
import smartlock.ble.core.callback.ConnectCallback;
import smartlock.ble.core.state.ConnectState;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final int MSG_CONNECT_TIMEOUT = 6;
    public static final int ERROR_CONNECT_TIMEOUT = 1;
    public static final int ERROR_NO_SERVICE = 2;
    public static final int ERROR_WRITE = 3;
    public static final UUID LOCK_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID LOCK_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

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
    private BluetoothGattCharacteristic characteristic;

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
                            BluetoothGattService service = gatt.getService(LOCK_SERVICE);
                            characteristic = service == null ? null : service.getCharacteristic(LOCK_CHARACTERISTIC);
                            if (characteristic == null) {
                                fail(ERROR_NO_SERVICE, "No lock service");
                                return;
                            }
                            gatt.setCharacteristicNotification(characteristic, true);
                            packetIndex = 0;
                            writePacket();
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished || !isBusy) {
                            return;
                        }
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            fail(ERROR_WRITE, "Write failed: " + status);
                        } else if (packetIndex <= packetCount) {
                            packetIndex++;
                            writePacket();
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
                answer(changed.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed, byte[] value) {
                answer(value);
            }
        };
    }

    /**
     * A device seen by a scan: reported as a lock when it advertises the lock service and a name.
     */
    public void onAdvertisement(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Map<Integer, byte[]> fields = HexUtil.parseScanRecord(scanRecord);
        byte[] uuids = fields.containsKey(0x03) ? fields.get(0x03) : fields.get(0x02);
        byte[] name = fields.containsKey(0x09) ? fields.get(0x09) : fields.get(0x08);
        boolean lockService = false;
        for (int i = 0; uuids != null && i + 1 < uuids.length; i += 2) {
            lockService |= (uuids[i] & 0xFF) == 0xE0 && (uuids[i + 1] & 0xFF) == 0xFF;
        }
        if (!lockService || name == null) {
            return;
        }
        byte[] auth = fields.get(0xFF);
        final LV_BluetoothLeDevice lock = new LV_BluetoothLeDevice(device, rssi, scanRecord,
                new String(name, StandardCharsets.UTF_8), auth == null ? null : HexUtil.bytesToHex(auth));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bleCallback != null) {
                    bleCallback.onDeviceFound(lock);
                }
            }
        });
    }

    private void writePacket() {
        byte[] packet;
        if (packetIndex == 0) {
            packet = new byte[]{0, keyIdBytes[0], keyIdBytes[1], keyIdBytes[2], keyIdBytes[3],
                    macBytes[0], macBytes[1], macBytes[2], macBytes[3], (byte) packetCount};
        } else if (packetIndex <= packetCount) {
            byte[] content = Arrays.copyOfRange(keyContent, (packetIndex - 1) * 19, Math.min(packetIndex * 19, keyContent.length));
            packet = new byte[content.length + 1];
            packet[0] = (byte) packetIndex;
            System.arraycopy(content, 0, packet, 1, content.length);
        } else {
            byte[] tokenBytes = token == null ? new byte[0] : token.getBytes(StandardCharsets.UTF_8);
            packet = new byte[tokenBytes.length + 1];
            packet[0] = (byte) 0xFF;
            System.arraycopy(tokenBytes, 0, packet, 1, tokenBytes.length);
        }
        characteristic.setValue(packet);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(ERROR_WRITE, "Write refused");
        }
    }

    private void answer(final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinished || !isBusy || value == null || value.length == 0) {
                    return;
                }
                if (value[0] != 0) {
                    fail(value[0] & 0xFF, "Lock refused the key");
                    return;
                }
                LV_BluetoothLeDevice device = lockDevice;
                LV_KeyOpenRecord record = new LV_KeyOpenRecord(phoneKey.getKid(), device.getRoomID(), System.currentTimeMillis());
                isFinished = true;
                close();
                if (bleCallback != null) {
                    bleCallback.onDoorOpened(device, record);
                }
            }
        });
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
