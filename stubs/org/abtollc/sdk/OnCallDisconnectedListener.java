// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): told when a
// call ends.
package org.abtollc.sdk;

public interface OnCallDisconnectedListener {
    void onCallDisconnected(int callId, String remoteContact, int statusCode, String statusMessage);
}
