// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): told how an endpoint transaction ended.
package com.assaabloy.mobilekeys.api;

public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException error);
}
