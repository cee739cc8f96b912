/*
 * Static byte, hex, date and digest helpers for protocol data and logs, plus an interval check
 * whose timestamp is shared by every caller in the process.
 */
package com.fennoto.sdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

public class DataUtils {
	/**
	 * Time of the last checkInterval call in ms; it is 0 until the first call.
	 */
	private static long lastCheckTime = 0;
	
	/**
	 * For example, (1,2,3) gives 123; results stay distinct only while minor and patch are 0 to 9,
	 * since (1,10,0) and (2,0,0) both give 200.
	 */
	public static int makeVersion(int major, int minor, int patch) {
		return 100 * major + 10 * minor + patch;
	}
	
	/**
	 * Masks to 0..255 and pads to two digits: (byte)5 gives "05" and (byte)-1 gives "ff".
	 */
	public static String toHexByte(byte b) {
		StringBuffer sb = new StringBuffer();
		int bnum = b & 0xff;
		if (Integer.toHexString(bnum).length() == 1) 
			sb.append("0");	
		sb.append(Integer.toHexString(bnum)); 
		return sb.toString();		
	}
	
	/**
	 * Yields 17 digits, yyyyMMddHHmmssSSS, in the default time zone; Calendar months start at 0,
	 * hence the +1.
	 */
	public static String formatTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d%03d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND));
	}
	
	public static String formatDateTime(Calendar calendar) {
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH) + 1, 
				calendar.get(Calendar.DATE), 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE), 
				calendar.get(Calendar.SECOND));
	}
	
	public static String toHex(byte[] buf) {  
		StringBuffer sb = new StringBuffer();  
		for (int i = 0; i < buf.length; i++) {  
			if (Integer.toHexString(0xFF & buf[i]).length() == 1) sb.append("0");	
			sb.append(Integer.toHexString(0xFF & buf[i]));  
		}  
		return sb.toString();  
	}  	

	/**
	 * Copies at most min(len, buf.length) bytes, one char per byte.
	 */
	public static String toAsciiString(byte[] buf, int len) {  
		StringBuffer sb = new StringBuffer();  
		int ml = Math.min(len, buf.length);
		for (int i = 0; i < ml; i++) { 

			String d = String.format(Locale.US, "%c", (char)buf[i]); 
			sb.append(d);
		}  
		return sb.toString();  
	}  	
	
	/**
	 * len acts as an end index, not a count: the result covers indices offset to len-1, so offset
	 * 2 with len 5 gives three bytes. FinishTask passes offset 0, where the two readings agree.
	 */
	public static String toHexRange(byte[] buf, int offset, int len) {  
		StringBuffer sb = new StringBuffer();  
		for (int i = offset; i < len; i++) {  
			if (Integer.toHexString(0xFF & buf[i]).length() == 1) sb.append("0");	
			sb.append(Integer.toHexString(0xFF & buf[i]));  
		}  
		return sb.toString();  
	}  	

	/**
	 * Two nulls are equal and a single null is not; otherwise the lengths and every byte must
	 * match.
	 */
	public static boolean equalBytes(byte[] a, byte[] b) {  
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;
		if (a == b)
			return true;
		if (a.length != b.length)
			return false;

		for (int i = 0, n = a.length; i < n; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}  	

	/**
	 * Each pair of hex digits makes one byte, case-insensitively, so "0A1f" gives {0x0a, 0x1f}; a
	 * trailing odd character is ignored because the length is halved.
	 */
	public static byte[] hexToBytes(String h) {
		String hs = h.toLowerCase(Locale.US);
		byte ret[] = new byte[hs.length() / 2];

		for (int i = 0, n = ret.length, p = 0; i < n; i++, p++) {
			ret[i] = (byte) ((byte) (Character.digit(hs.charAt(p), 16) & 0xff) << 4);

			ret[i] |= (byte) (Character.digit(hs.charAt(++p), 16) & 0xff);
		}

		return ret;
	}	
	
	public static int toUnsigned(byte b)
	{
		return b & 0xff;
	}
	
	public static String longToString(long val) {
		return String.valueOf(val);
	}
	
	/**
	 * Digests the UTF-8 bytes of text and returns the digest as 32 uppercase hex digits.
	 */
	public static String md5Hex(String text) {
		MessageDigest md = null;     
		try {             
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = md.digest();     
		StringBuffer md5StrBuff = new StringBuffer();     
		for (int i = 0; i < byteArray.length; i++) {             
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString().toUpperCase(Locale.US);
	}
	
	public static String formatMinute(Calendar calendar) {
		return String.format(Locale.US, "%04d%02d%02d%02d%02d", 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH) + 1, 
				calendar.get(Calendar.DATE), 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE));
	}	
	
	/**
	 * Reverses the first len bytes in place; with len 5 it swaps index 0 with 4 and 1 with 3, and
	 * index 2 stays put.
	 */
	public static void reverseBytes(byte[] buffer, int len) {
		for (int i = 0, n = len / 2; i < n; i++) {
			byte t = buffer[i];

			buffer[i] = buffer[len - i - 1];
			buffer[len - i - 1] = t;
		}
	} 	
	
	/**
	 * Throws NumberFormatException on non-hex input; "ff" gives 255.
	 */
	public static int hexToInt(String hexValue) {
		return Integer.valueOf(hexValue, 16);
	}
	
	/**
	 * Reads yyyyMMddHHmm from the first 12 characters, the same layout formatMinute writes;
	 * shorter input returns the current time unchanged.
	 */
	public static Calendar parseCalendar(String insDateTime) {
		Calendar calendar = Calendar.getInstance();
		if (insDateTime.length() >= 12) {
			int year = Integer.parseInt(insDateTime.substring(0, 4));
			int month = Integer.parseInt(insDateTime.substring(4, 6)) - 1;
			int day = Integer.parseInt(insDateTime.substring(6, 8));
			int hour = Integer.parseInt(insDateTime.substring(8, 10));
			int minute = Integer.parseInt(insDateTime.substring(10, 12));
			int second = 0;
			// Seconds are set to 0, but milliseconds keep the current time's value because this
			// set call leaves them alone.
			calendar.set(year, month, day, hour, minute, second);
		}
		return calendar;
	}
	
	/**
	 * Returns true only when called again within interval ms of the previous call. With interval
	 * 500, calls 300 ms apart give true, while the first call or one 800 ms later gives false.
	 * Every call resets the timestamp, and a zero or negative delta counts as false.
	 */
	public static boolean checkInterval(long interval) {
		long thisTick = System.currentTimeMillis();
		long delta = thisTick - lastCheckTime;
		if (0 < delta && delta < interval) {
			lastCheckTime = thisTick;
			return true;
		} else {
			lastCheckTime = thisTick;
			return false;
		}
	}
}
