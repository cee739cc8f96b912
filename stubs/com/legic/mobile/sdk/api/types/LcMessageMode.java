// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// how a message to the lock is protected.
package com.legic.mobile.sdk.api.types;

public enum LcMessageMode {
    ENCRYPTED_MACED_FILE_KEYS
}
