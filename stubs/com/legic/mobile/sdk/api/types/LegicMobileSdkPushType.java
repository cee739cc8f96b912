// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// the push service the backend reaches the phone through.
package com.legic.mobile.sdk.api.types;

public enum LegicMobileSdkPushType {
    GCM
}
