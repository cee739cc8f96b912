// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// how the backend confirms a registration (given to initiateRegistration).
package com.legic.mobile.sdk.api.types;

public enum LcConfirmationMethod {
    NONE, SMS, EMAIL
}
