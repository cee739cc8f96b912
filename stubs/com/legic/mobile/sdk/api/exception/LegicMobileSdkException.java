// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry): a
// failed SDK call.
package com.legic.mobile.sdk.api.exception;

public class LegicMobileSdkException extends Exception {
    public LegicMobileSdkException(String message) {
        super(message);
    }
}
