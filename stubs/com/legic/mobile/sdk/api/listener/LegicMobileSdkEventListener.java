// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told of the SDK's own state changes.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LegicMobileSdkFileAddressingMode;
import com.legic.mobile.sdk.api.types.RfInterface;
import com.legic.mobile.sdk.api.types.RfInterfaceState;

public interface LegicMobileSdkEventListener {
    void sdkActivatedEvent(long identifier, LegicMobileSdkFileAddressingMode mode, RfInterface rfInterface);

    void sdkDeactivatedEvent(long identifier, LegicMobileSdkFileAddressingMode mode, RfInterface rfInterface);

    void sdkRfInterfaceChangeEvent(RfInterface rfInterface, RfInterfaceState state);
}
