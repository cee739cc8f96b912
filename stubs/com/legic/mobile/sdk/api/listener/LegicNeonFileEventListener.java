// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told of changes to the phone's files.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus;
import com.legic.mobile.sdk.api.types.LegicNeonFile;

public interface LegicNeonFileEventListener {
    void backendRequestAddFileDoneEvent(LegicMobileSdkStatus status);

    void backendRequestRemoveFileDoneEvent(LegicMobileSdkStatus status);

    void backendFileChangedEvent(LegicNeonFile file);
}
