/*
 * Connects through SdkConfig.bleDriver with up to BleConfig.MAX_ATTEMPTS tries and reports each
 * outcome through dispatchState. The final outcome goes into the activity's resultCode and
 * resultMessage, which FinishTask reads.
 */
package com.fennoto.sdk;

import com.fennoto.sdk.bluetooth.BleConfig;

class ConnectTask implements Runnable {
	final JwmSdkActivity activity;
	
	ConnectTask(JwmSdkActivity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void run() {
		final int connectTimeoutMs = BleConfig.CONNECT_TIMEOUT_MS;		
		
		// Cleared first so that a failed run cannot leave an earlier connected state behind.
		activity.connected = false;
		long openStart = System.currentTimeMillis();
		
		int attempt;
		for (attempt = 0; attempt < BleConfig.MAX_ATTEMPTS; attempt++) {
			boolean connected = SdkConfig.bleDriver.connect(activity.pendingMessage, activity.bleController, connectTimeoutMs);
			if (!connected) {
				JwmSdkActivity.dispatchState(activity, BleConfig.SLEEP_RETRY);
			} else {
				JwmSdkActivity.dispatchState(activity, BleConfig.SLEEP_OPEN);
				
				// A connect only counts once notifications start; otherwise the link is checked,
				// dropped, and the next attempt begins.
				activity.connected = SdkConfig.bleDriver.startNotifications();
				if (activity.connected) {
					break;
				}
				
				activity.checkConnectionAndReconnect();
				
				SdkConfig.bleDriver.disconnect();
				
				JwmSdkActivity.dispatchState(activity, BleConfig.SLEEP_FINISH);
			}
		}
		
		// 处理超时尝试打开
		if (attempt == BleConfig.MAX_ATTEMPTS) {	
			// Reached only when no attempt broke out of the loop; checkAwake decides between the
			// wake-up and the connect failure code.
			if (!SdkConfig.bleDriver.checkAwake()) {
				activity.resultCode = ProtocolConstants.CODE_N2147483638;
				activity.resultMessage = "Bluetooth wake up failed";
			} else {
				activity.resultCode = ProtocolConstants.CODE_N2147483645;
				activity.resultMessage = "Bluetooth connect failed";
			}
			
			return;
		}
		
		// On success the result becomes the pending code, which FinishTask waits to see replaced
		// by a reply; if no reply replaces it, this timeout text is what gets reported.
		activity.resultCode = ProtocolConstants.CODE_N2147483639;
		activity.resultMessage = "Bluetooth open timeout: finish wake up";
		
		activity.scanFinished = false;
	}
}
