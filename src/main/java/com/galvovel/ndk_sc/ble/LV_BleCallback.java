package com.galvovel.ndk_sc.ble;

import com.galvovel.ndk_sc.LV_KeyOpenRecord;
import com.galvovel.ndk_sc.base.LV_BluetoothLeDevice;

/**
 * 蓝牙回调: scan and opening events of LV_BLELock.
 */
public interface LV_BleCallback {
    void onScanTimeOut();

    void onDeviceFound(LV_BluetoothLeDevice bleDevice);

    void onDeviceConnected(LV_BluetoothLeDevice bleDevice);

    void onDeviceServicesDiscoveredFailure(LV_BluetoothLeDevice bleDevice, int errorType);

    void onDeviceDisconnected(LV_BluetoothLeDevice bleDevice);

    void onDoorOpenFail(LV_BluetoothLeDevice bleDevice, LV_BLEError error, int errorCode);

    void onDoorOpened(LV_BluetoothLeDevice bleDevice, LV_KeyOpenRecord record);
}
