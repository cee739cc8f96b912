// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// why an SDK or backend operation failed: where (reasonType) and its code.
package com.legic.mobile.sdk.api.types;

public class LegicMobileSdkErrorReason {

    public enum Type {
        SDK_ERROR,
        BACKEND_ERROR,
        HTTP_ERROR
    }

    private final Type reasonType;
    private final int errorCode;
    private final String message;

    public LegicMobileSdkErrorReason(Type reasonType, int errorCode, String message) {
        this.reasonType = reasonType;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Type getReasonType() {
        return reasonType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSdkErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return reasonType + " " + errorCode + ": " + message;
    }
}
