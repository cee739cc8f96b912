/*
 * Adapts BLE driver callbacks to the activity: state changes are posted to its handler as message
 * 8193, and incoming bytes are appended to its shared receive buffer before going to handleReply.
 */
package com.fennoto.sdk;

import android.os.Message;

import com.fennoto.sdk.bluetooth.BleController;

class ReceiveCallback implements BleController {
	final JwmSdkActivity activity;
	
	ReceiveCallback(JwmSdkActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onStateChanged(int resultCode) {
		Message msg = activity.messageHandler.obtainMessage();
		msg.what = 8193;
		msg.arg1 = resultCode;
		activity.messageHandler.sendMessage(msg);
    }

	@Override
    public void onDataReceived(byte[] result) {		
		// Appends at receivedLength and drops whatever does not fit. For example, with a buffer of
		// 20 and 18 used, 5 incoming bytes give space 2, so two are copied and receivedLength
		// becomes 20.
		int space = Math.max(activity.receiveBuffer.length - activity.receivedLength, 0);
		int count = Math.min(result.length, space);
		for (int i = 0, n = count; i < n; i++) {	
			activity.receiveBuffer[activity.receivedLength + i] = result[i];
		}
		activity.receivedLength += count;
		
		// handleReply gets the whole packet even when part of it was not stored.
		activity.handleReply(result);
    }		
}
