// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): told of an
// incoming call.
package org.abtollc.sdk;

public interface OnIncomingCallListener {
    void OnIncomingCall(int callId, String remoteContact, long accountId);
}
