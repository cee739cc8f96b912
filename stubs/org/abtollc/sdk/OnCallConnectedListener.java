// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): told when a
// call is connected.
package org.abtollc.sdk;

public interface OnCallConnectedListener {
    void onCallConnected(int callId, String remoteContact);
}
