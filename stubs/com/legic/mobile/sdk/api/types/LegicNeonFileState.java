// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// where a file (a key) stands; its text is the state in words ("deployed", "deploy in progress").
package com.legic.mobile.sdk.api.types;

import java.util.Locale;

public enum LegicNeonFileState {
    DEPLOYED,
    DEPLOY_IN_PROGRESS;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
