// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told how registration with the backend went.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus;

public interface LegicMobileSdkRegistrationEventListener {
    void backendRegistrationStartDoneEvent(LegicMobileSdkStatus status);

    void backendRegistrationFinishedDoneEvent(LegicMobileSdkStatus status);

    void backendUnregisterDoneEvent(LegicMobileSdkStatus status);
}
