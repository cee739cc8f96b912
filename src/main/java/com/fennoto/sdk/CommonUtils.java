/*
 * Small static helpers for timestamps, String sorting, empty checks and yyyy-MM-dd normalisation.
 */
package com.fennoto.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CommonUtils {

	/**
	 * Uses the default time zone and builds a new formatter on each call, since SimpleDateFormat
	 * is not thread-safe.
	 */
	public static String nowTimestamp(){		
		SimpleDateFormat   df   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");   
		return df.format(new Date(System.currentTimeMillis()));
		
	}
	/**
	 * Sorts in place and returns the same list; every element must be a String.
	 */
	public static List sortList(List list) {
		Collections.sort(list, new StringComparator());
		return list;
	}
	
	
	public static boolean isEmpty(String a) {
		if (a == null || a.length() == 0 || a.equals("")) {
			return true;
		}
		return false;
	}
	
	public static String formatDate(String date)
	{
		String string = null; 
		try
	    {
	    	// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
	    	// failing; any parse failure is logged and the method returns null.
	    	SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
	    	// 必须捕获异常
		    Date d = s.parse(date);
	    	string = s.format(d);	 	
	    }
	    catch(Exception ex)
	    {
	    	Log.e(CommonUtils.class.getName(), ex.getMessage());
	    }
	    
	    return string;
	}
	
	
}
