// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): the endpoint (this phone as a key holder) and its keys. There is no ASSA ABLOY
// server here: endpointSetup records the invitation code and marks the endpoint set up (an empty
// code fails), unregisterEndpoint undoes it and drops the keys, startup and update complete with
// nothing changed. listMobileKeys gives the keys issued to the endpoint, none until issueMobileKey
// is called (as the key server would). Each transaction answers its callback at once.
package com.assaabloy.mobilekeys.api;

import java.util.ArrayList;
import java.util.List;

public class MobileKeys {

    private boolean endpointSetupComplete;
    private String invitationCode;
    private final List<MobileKey> keys = new ArrayList<>();

    public synchronized boolean isEndpointSetupComplete() {
        return endpointSetupComplete;
    }

    public synchronized String getEndpointInfo() {
        return "EndpointInfo{setupComplete=" + endpointSetupComplete + ", invitationCode=" + invitationCode + ", keys=" + keys.size() + "}";
    }

    public void applicationStartup(MobileKeysCallback callback) {
        callback.handleMobileKeysTransactionCompleted();
    }

    public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
        if (invitationCode == null || invitationCode.isEmpty()) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException("Invalid invitation code"));
            return;
        }
        synchronized (this) {
            this.invitationCode = invitationCode;
            endpointSetupComplete = true;
        }
        callback.handleMobileKeysTransactionCompleted();
    }

    public void endpointUpdate(MobileKeysCallback callback) {
        if (!isEndpointSetupComplete()) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException("Endpoint is not set up"));
            return;
        }
        callback.handleMobileKeysTransactionCompleted();
    }

    public void unregisterEndpoint(MobileKeysCallback callback) {
        synchronized (this) {
            endpointSetupComplete = false;
            invitationCode = null;
            keys.clear();
        }
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (!endpointSetupComplete) throw new MobileKeysException("Endpoint is not set up");
        return new ArrayList<>(keys);
    }

    /** What the key server does: issues a key with this label to the endpoint. */
    public synchronized void issueMobileKey(String label) {
        keys.add(new MobileKey(label));
    }

    public synchronized String getInvitationCode() {
        return invitationCode;
    }
}
