/*
 * Ends an open attempt: it waits for a result, stops scanning, disconnects, clears the receive
 * buffer, reports through whichever callbacks are set, then dispatches SLEEP_FINISH.
 */
package com.fennoto.sdk;

import com.fennoto.sdk.bluetooth.BleConfig;

class FinishTask implements Runnable {
	final JwmSdkActivity activity;
	
	FinishTask(JwmSdkActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The wait polls every 200 ms for at most openTimeoutMs/200 rounds (5000 ms gives 25) and
	 * leaves early once resultCode is no longer the pending code; an interrupt is printed and the
	 * loop continues.
	 */
	@Override
	public void run() {
		// 等待取到结果再结束
		for (int i = 0; i < activity.openTimeoutMs / 200; i++) {
			try {
				Thread.sleep(200);
				if (activity.resultCode != ProtocolConstants.CODE_N2147483639) {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		JwmSdkActivity.dispatchScanning(activity, false);
		
		activity.checkConnectionAndReconnect();
		
		if (SdkConfig.bleDriver != null)
			SdkConfig.bleDriver.disconnect();
		
		// Only while the result is still pending is the message extended with receivedLength and
		// any buffered bytes as hex.
		if (activity.resultCode == ProtocolConstants.CODE_N2147483639) {
			activity.resultMessage += String.format(", recvLength = %d", activity.receivedLength);	
			if (activity.receivedLength > 0)
				activity.resultMessage += String.format(", recvBuf = %s", DataUtils.toHexRange(activity.receiveBuffer, 0, activity.receivedLength));
		}		
		// Cleared before the callbacks run, so the next attempt starts with an empty buffer.
		activity.receivedLength = 0;
		for (int i = 0; i < activity.receiveBuffer.length; i++) {
			activity.receiveBuffer[i] = 0;
		}			
		
		if (activity.openDoorCallback != null)
			activity.openDoorCallback.OnOpenDoorResult(activity.resultCode, activity.resultMessage, "");
		
		if (activity.scanCallback != null && !activity.resultReported) {
			activity.scanCallback.OnScanResult(ProtocolConstants.CODE_N2147479545, "Bluetooth scan failed", "");
		}	
		
		JwmSdkActivity.dispatchState(activity, BleConfig.SLEEP_FINISH);
	}
}
