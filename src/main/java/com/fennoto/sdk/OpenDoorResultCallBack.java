/*
 * Callback taking an int error code, a device name and a detail string.
 */
package com.fennoto.sdk;

public interface OpenDoorResultCallBack {
    void OnOpenDoorResult(int error, String deviceName, String errorInfoDetail);
}
