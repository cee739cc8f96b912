// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// how an operation ended: success, or the error and its reason.
package com.legic.mobile.sdk.api.types;

public class LegicMobileSdkStatus {

    public enum Error {
        OK,
        FAILED
    }

    private final LegicMobileSdkErrorReason reason;

    private LegicMobileSdkStatus(LegicMobileSdkErrorReason reason) {
        this.reason = reason;
    }

    public static LegicMobileSdkStatus success() {
        return new LegicMobileSdkStatus(null);
    }

    public static LegicMobileSdkStatus failure(LegicMobileSdkErrorReason reason) {
        return new LegicMobileSdkStatus(reason);
    }

    public boolean isSuccess() {
        return reason == null;
    }

    public Error getError() {
        return reason == null ? Error.OK : Error.FAILED;
    }

    public LegicMobileSdkErrorReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return isSuccess() ? "OK" : "FAILED (" + reason + ")";
    }
}
