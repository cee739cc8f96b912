// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// how a reader addresses the phone's files.
package com.legic.mobile.sdk.api.types;

public enum LegicMobileSdkFileAddressingMode {
    LC_PROJECT
}
