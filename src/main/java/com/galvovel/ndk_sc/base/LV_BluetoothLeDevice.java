package com.galvovel.ndk_sc.base;

import android.bluetooth.BluetoothDevice;

/**
 * A lock seen in a scan: the device, its signal strength, its advertisement and the room and
 * authorisation code the lock advertises.
 */
public class LV_BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final String roomID;
    private final String authCode;

    public LV_BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, String roomID, String authCode) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.roomID = roomID;
        this.authCode = authCode;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * The MAC address, e.g. "AA:BB:CC:DD:EE:FF".
     */
    public String getAddress() {
        return device == null ? null : device.getAddress();
    }

    /**
     * The MAC address as 12 hex digits without separators, e.g. "AABBCCDDEEFF".
     */
    public String getMacTempAddress() {
        String address = getAddress();
        return address == null ? null : address.replace(":", "");
    }

    @Override
    public String toString() {
        return "LV_BluetoothLeDevice{address=" + getAddress() + ", rssi=" + rssi + ", roomID=" + roomID + "}";
    }
}
