// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// whether a radio interface is on.
package com.legic.mobile.sdk.api.types;

public enum RfInterfaceState {
    ACTIVATED, DEACTIVATED
}
