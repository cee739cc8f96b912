/*
 * Five levels with codes 0 to 4; setCode changes a constant's code for the whole process.
 */
package com.fennoto.sdk;

public enum TimeLevel {
	SECOND(0),
	MINUTE(1),
	HOUR(2),
	DAY(3),
	FULL(4);
	
	private int code;
	TimeLevel(int code) { this.code = code; }	
	
	final int getCode() { return code; }	
	public void setCode(int code) { this.code = code; 	}	
}
