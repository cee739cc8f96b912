// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): a SIP account
// (domain, user, password, ...).
package org.abtollc.api;

/**
 * Holds one SIP account's settings, all set once in the constructor and only read back through
 * getters afterward.
 */
public class SipProfile {

    private final long id;
    private final String sipDomain;
    private final String proxy;
    private final String sipUserName;
    private final String password;
    private final String displayName;
    private final int expire;

    public SipProfile(long id, String sipDomain, String proxy, String sipUserName, String password, String displayName, int expire) {
        this.id = id;
        this.sipDomain = sipDomain;
        this.proxy = proxy;
        this.sipUserName = sipUserName;
        this.password = password;
        this.displayName = displayName;
        this.expire = expire;
    }

    public long getId() {
        return id;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getProxy() {
        return proxy;
    }

    public String getSipUserName() {
        return sipUserName;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getExpire() {
        return expire;
    }
}
