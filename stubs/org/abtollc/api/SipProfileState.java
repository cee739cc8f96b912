// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): where an
// account's registration stands: active, and the last SIP status code the registrar gave (0 before
// any answer).
package org.abtollc.api;

public class SipProfileState {

    private final boolean active;
    private final int statusCode;

    public SipProfileState(boolean active, int statusCode) {
        this.active = active;
        this.statusCode = statusCode;
    }

    public boolean isActive() {
        return active;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
