package com.oblevex.justinmobile.sdk.exceptions;

/**
 * Error reported by the SDK, identified by its numeric code (400 generic lock error, 402 invalid
 * key, 407 not connected, 412 unknown stack version, 413 stack error, 414 lock status 1).
 */
public class JustinException extends Exception {
    private final int errorCode;

    public JustinException(int errorCode) {
        super("JustIN error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
