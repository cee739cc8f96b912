/*
 * Listener for connection state codes and incoming notification bytes.
 */
package com.fennoto.sdk.bluetooth;

public interface BleController {
    void onStateChanged(int connectionState);

    void onDataReceived(byte[] received);
}
