/*
 * Exposes a smart-lock BLE API around one BleManager that holds all scan and connection state.
 * Static helpers check BLE support and adapter state and ask the user to turn Bluetooth on. init
 * must run before scanning or opening, so the manager has an application context, an adapter and
 * the callback. startScan configures and starts whichever scan callback the manager holds for the
 * running SDK level. OpenDoor resets the per-attempt state, derives the key ID bytes, the reversed
 * MAC bytes and the packet count, then arms a timeout message and starts a GATT connection.
 */
package com.galvovel.ndk_sc.ble;

import smartlock.ble.core.HexUtil;
import smartlock.ble.core.state.ConnectState;
import smartlock.ble.core.manager.BleManager;
import smartlock.ble.core.manager.LollipopPeriodScanCallback;
import smartlock.ble.core.manager.PeriodScanCallback;
import smartlock.ble.core.callback.ConnectCallback;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galvovel.ndk_sc.LV_PhoneKey;
import com.galvovel.ndk_sc.base.LV_BluetoothLeDevice;

import java.util.ArrayList;

/**
 * BLE智能锁API开放接口.
 */

public class LV_BLELock {
    private static final String TAG = "LV_BLELock";
    /**
     * Single manager shared by every instance method; it is also the monitor for the inner
     * synchronized blocks, so calls on one instance run one at a time.
     */
    private BleManager myBLE;//锁连接管理

    /**
     * 构造方法
     */
    public LV_BLELock () {
        myBLE = new BleManager();
    }

    /**
     * 提示用户打开蓝牙
     */
    public static void enableBluetooth(Activity activity, int reqCode) {
        // The system dialog's answer returns to the activity's onActivityResult with reqCode, so
        // callers match on that code.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * 判定蓝牙是否开启
     */
    public static boolean isBleEnable(Context context) {
        boolean isBleEnable = false;
        // A null context or missing BLE support returns false here, so the Bluetooth service is
        // only looked up when support was confirmed.
        if (!isSupportBle(context))
            return isBleEnable;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        isBleEnable = bluetoothAdapter.isEnabled();

        return isBleEnable;
    }

    /**
     * 手机是否支持BLE
     */
    public static boolean isSupportBle(Context context) {
        boolean isSupportBle = true;
        if (context == null)
            return false;

        // Support needs both the LE system feature and a non-null adapter from the Bluetooth
        // service; either missing gives false.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            isSupportBle = false;
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                isSupportBle = false;
            }
        }
        return isSupportBle;
    }

    /**
     * 设置蓝牙扫描时间
     */
    public void setScanTimeout(int scanTime) {
        // The value is copied into the scan callback on each startScan, so a change takes effect
        // at the next scan, not a running one.
        myBLE.scanTimeout = scanTime;
    }

    /**
     * 初始化
     * 。设置回调接口，关联上下文
     */
    public synchronized void init(Context context, LV_BleCallback callback) {
        synchronized (myBLE) {
            // With a null context the earlier context, manager and adapter stay in place, but the
            // callback is still replaced, even by null.
            if (context != null) {
                myBLE.context = context.getApplicationContext();
                myBLE.bluetoothManager = (BluetoothManager) myBLE.context.getSystemService(Context.BLUETOOTH_SERVICE);
                myBLE.bluetoothAdapter = myBLE.bluetoothManager.getAdapter();
            }
            myBLE.bleCallback = callback;
        }
    }

    /**
     * [异步]扫描周围准备好的智能锁.
     */
    public synchronized void startScan() {
        synchronized (myBLE) {
            // Lollipop and later take the ScanSettings-based callback in low-latency mode with an
            // empty filter list. Older versions take the periodic callback. Both throw if the
            // manager lacks the matching callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LollipopPeriodScanCallback lollipopScanCallback = myBLE.lollipopScanCallback;
                if (lollipopScanCallback == null) {
                    throw new IllegalArgumentException("this PeriodScanCallback is Null!");
                }
                ArrayList<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // The callback gets a back-reference to the manager and the current timeout before
                // scan() runs.
                lollipopScanCallback.bleManager = myBLE;
                lollipopScanCallback.scanEnabled = true;
                lollipopScanCallback.scanFilters = scanFilters;
                lollipopScanCallback.scanSettings = scanSettings;
                lollipopScanCallback.scanTimeout = myBLE.scanTimeout;
                lollipopScanCallback.scan();
            } else {
                PeriodScanCallback periodScanCallback = myBLE.periodScanCallback;
                if (periodScanCallback == null) {
                    throw new IllegalArgumentException("this PeriodScanCallback is Null!");
                }
                periodScanCallback.bleManager = myBLE;
                periodScanCallback.scanEnabled = true;
                periodScanCallback.scanTimeout = myBLE.scanTimeout;
                periodScanCallback.scan();
            }
        }
    }

    /**
     * [异步]停止扫描周围准备好的智能锁.
     */
    public synchronized void stopScan() {
        // Locks only this object, not the manager.
        myBLE.stopScan();
    }

    /**
     * [异步]打开智能锁.
     */
    public synchronized void OpenDoor(LV_BluetoothLeDevice lockDevice, LV_PhoneKey phoneKey, String token) {
        synchronized (myBLE) {
            // 正在开锁时忽略重复请求
            if (myBLE.isBusy) {
                return;
            }
            // Closes any earlier connection before the per-attempt fields are reset.
            myBLE.close();
            myBLE.isBusy = true;
            myBLE.lockDevice = lockDevice;
            myBLE.phoneKey = phoneKey;
            myBLE.token = token;
            myBLE.isFinished = false;
            myBLE.packetCount = 0;
            myBLE.connectCount = 0;
            myBLE.packetIndex = 0;

            // 钥匙ID取8位十六进制，不足前补0，超出取后8位
            String kid = Long.toHexString(phoneKey.getKid());
            if (kid.length() < 8) {
                for (int length = kid.length(); length < 8; length++) {
                    kid = "0" + kid;
                }
            } else {
                kid = kid.substring(kid.length() - 8);
            }
            myBLE.keyIdBytes = HexUtil.hexToBytes(kid);

            // MAC地址后4字节倒序
            byte[] mac = HexUtil.hexToBytes(lockDevice.getMacTempAddress());
            byte[] macBytes = myBLE.macBytes;
            macBytes[0] = mac[5];
            macBytes[1] = mac[4];
            macBytes[2] = mac[3];
            macBytes[3] = mac[2];

            // 钥匙内容按每包19字节分包
            byte[] keyContent = HexUtil.hexToBytes(phoneKey.getKeyContent());
            myBLE.keyContent = keyContent;
            // Ceiling division: 38 bytes give 2 packets, and 40 bytes give 40/19 = 2 plus 1 for
            // the 2 left over, so 3.
            if (keyContent.length % 19 == 0) {
                myBLE.packetCount = keyContent.length / 19;
            } else {
                myBLE.packetCount = keyContent.length / 19 + 1;
            }
            HexUtil.parseScanRecord(myBLE.lockDevice.getScanRecord());
            // Counts this first attempt, having been reset to 0 above.
            myBLE.connectCount++;

            BluetoothDevice device = myBLE.lockDevice.getDevice();
            ConnectCallback connectCallback = myBLE.connectCallback;
            synchronized (myBLE) {
                // Throws when the lock has no BluetoothDevice or the manager has no connect
                // callback.
                if (device == null || connectCallback == null) {
                    throw new IllegalArgumentException("this BluetoothDevice or IConnectCallback is Null!");
                }
                Handler handler = myBLE.handler;
                if (handler != null) {
                    // 连接超时消息
                    Message message = handler.obtainMessage(6, connectCallback);
                    myBLE.handler.sendMessageDelayed(message, myBLE.connectTimeout);
                    myBLE.connectCallback = connectCallback;
                }
                myBLE.connectState = ConnectState.CONNECT_PROCESS;
                // autoConnect false requests a direct connection. Connection results arrive on the
                // manager's gattCallback.
                device.connectGatt(myBLE.context, false, myBLE.gattCallback);
            }
        }
    }

    /**
     * [异步]释放BLE相关资源，不再进行BLE操作.
     */
    public synchronized void gttClose() {
        // The same close OpenDoor calls before each new attempt.
        myBLE.close();
    }
}
