package com.galvovel.ndk_sc.ble;

/**
 * Why opening a lock failed.
 */
public class LV_BLEError {
    private final int code;
    private final String message;

    public LV_BLEError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LV_BLEError{code=" + code + ", message=" + message + "}";
    }
}
