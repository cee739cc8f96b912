/*
 * Declares the single callback that reports a scan outcome as an error code, a message and a
 * broadcast name.
 */
package com.fennoto.sdk;

public interface BleScanResultCallBack {
    void OnScanResult(int error, String message, String bleName);
}
