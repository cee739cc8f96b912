/*
 * Runs on the handler's looper thread and turns posted messages into activity actions: id 8195
 * carries a scanned address from DeviceScanCallback, id 8193 a BLE state code in arg1 from
 * ReceiveCallback.
 */
package com.fennoto.sdk;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {
	final JwmSdkActivity activity;
	
	ActivityHandler(JwmSdkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8195:
			String address = msg.obj.toString();
			JwmSdkActivity.dispatchScanAddress(activity, address);
			break;
			
		case 8193: {
			switch (msg.arg1) {
			case 1:
			case 3:
				break;
				
			// State 4 resends key data only while SdkConfig.autoReconnect is on; states 1 and 3
			// are ignored.
			case 4: {
				if (SdkConfig.autoReconnect) {
					activity.sendKeyData();
				}					
			}
			break;
			}		
		}
		break;
		}
		
		super.handleMessage(msg);
	}	
}
