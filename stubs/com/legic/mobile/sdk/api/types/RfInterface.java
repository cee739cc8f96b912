// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// the radio interfaces a reader is reached over.
package com.legic.mobile.sdk.api.types;

public enum RfInterface {
    BLE
}
