// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told when a synchronization with the backend starts and ends.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus;

public interface LegicMobileSdkSynchronizeEventListener {
    void backendSynchronizeStartEvent();

    void backendSynchronizeDoneEvent(LegicMobileSdkStatus status);
}
