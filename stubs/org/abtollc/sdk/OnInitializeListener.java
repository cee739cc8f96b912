// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): told how the
// SDK's initialization goes.
package org.abtollc.sdk;

public interface OnInitializeListener {

    enum InitializeState {
        START,
        INFO,
        WARNING,
        FAIL,
        SUCCESS
    }

    void onInitializeState(InitializeState state, String message);
}
