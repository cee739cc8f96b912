// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): told when a
// call fails.
package org.abtollc.sdk;

public interface OnCallErrorListener {
    void onCallError(String remoteContact, int statusCode, String message);
}
