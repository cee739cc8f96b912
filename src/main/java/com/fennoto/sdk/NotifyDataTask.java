/*
 * Writes one prepared packet through the BLE driver, choosing the buffer from
 * SdkConfig.useFirstBuffer when run executes rather than at construction; nothing is sent while no
 * driver is set.
 */
package com.fennoto.sdk;

class NotifyDataTask implements Runnable {
	final byte[] firstData;
	final byte[] secondData;
	
	final JwmSdkActivity activity;
	
	NotifyDataTask(JwmSdkActivity activity, byte[] firstData, byte[] secondData) {
		this.activity = activity;
		this.firstData = firstData;
		this.secondData = secondData;
	}	
	
	@Override
	public void run() {
		if (SdkConfig.bleDriver != null) 
			SdkConfig.bleDriver.writeData(SdkConfig.useFirstBuffer ? firstData : secondData);
	}
}
