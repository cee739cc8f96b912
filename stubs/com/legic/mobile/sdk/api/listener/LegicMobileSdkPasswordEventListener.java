// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told when a reader asks for a password.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.RfInterface;

public interface LegicMobileSdkPasswordEventListener {
    void readerPasswordRequestEvent(byte[] data, RfInterface rfInterface);
}
