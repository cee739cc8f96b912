// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): a call in
// progress (its id and the other party).
package org.abtollc.sdk;

public class AbtoCall {

    private final int callId;
    private final String remoteContact;
    private final boolean incoming;
    private boolean connected;

    AbtoCall(int callId, String remoteContact, boolean incoming) {
        this.callId = callId;
        this.remoteContact = remoteContact;
        this.incoming = incoming;
    }

    public int getCallId() {
        return callId;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }
}
