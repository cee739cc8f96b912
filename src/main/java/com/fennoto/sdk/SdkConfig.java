/*
 * Process-wide switches read by the SDK tasks: the BLE driver, flag bits, buffer choice and
 * auto-reconnect, plus small platform checks.
 */
package com.fennoto.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fennoto.sdk.bluetooth.BleConfig;

public class SdkConfig {
	/**
	 * The FLAG_ values are distinct single bits from 1 to 128, so they combine with | and are
	 * tested with &.
	 */
	public static final int FLAG_32 = 32;
	public static final boolean DEBUG = false;
	public static final int FLAG_2 = 2;
	public static final int FLAG_8 = 8;
	public static final int FLAG_1 = 1;
	public static final int FLAG_4 = 4;
	public static final int FLAG_16 = 16;
	public static final int FLAG_128 = 128;
	public static final int FLAG_64 = 64;
	
	/**
	 * Null until assigned; ConnectTask calls it without a null check, so it must be set before a
	 * ConnectTask runs.
	 */
	public static BleConfig bleDriver = null;
	
	public static boolean bleOpened = false;
	static int featureFlags = FLAG_16;
	
	public static int bleMode = FLAG_2;
	public static boolean sendEnabled = true;
	public static boolean useFirstBuffer = true;
	public static boolean scanning = false;
	public static boolean autoReconnect = true;
	
	public static final int CMD_OPEN = 0x74;
	public static final int CMD_CLOSE = 0x60;	
	public static final int CMD_RETRY = 0x28;	
	
	/**
	 * True on API level 23 and below.
	 */
	public static boolean isOldAndroid() {
		return Build.VERSION.SDK_INT <= 23;
	}
	
	public static void logDebug(String tag, String message) {
	}
	
	public static boolean supportsBle(Context context) {
        // Needs both the platform's BLE feature and the FLAG_16 bit, which featureFlags starts
        // with; clearing that bit reports no BLE support.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && (SdkConfig.featureFlags & SdkConfig.FLAG_16) != 0;
    }
}
