/*
 * Receives LE scan results, skips unnamed devices, and posts the address of any device named
 * activity.bleName (ignoring case) to the activity's handler as message 8195.
 */
package com.fennoto.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

	final JwmSdkActivity activity;
	
	DeviceScanCallback(JwmSdkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String name = device.getName();
		if (name == null || name.length() <= 0)
			return;							
		
		// Several devices with a matching name each post their own message.
		if (activity.bleName.equalsIgnoreCase(name)) {
			Message msg = activity.messageHandler.obtainMessage();
			msg.what = 8195;
			msg.obj = device.getAddress();
			activity.messageHandler.sendMessage(msg);							
		}
	}
}
