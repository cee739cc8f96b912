// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): the phone's
// settings (transport, TLS, SRTP, codec priorities, timeouts, licence, user agent, ...), kept as
// given, and its SIP accounts.
package org.abtollc.sdk;

import org.abtollc.api.SipProfile;
import org.abtollc.utils.codec.Codec;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbtoPhoneCfg {

    public enum SignalingTransportType {
        UDP,
        TCP,
        TLS
    }

    private static int logLevel;
    private static boolean logToFile;

    private final Map<String, Object> settings = new HashMap<>();
    private final Map<Codec, Integer> codecPriorities = new EnumMap<>(Codec.class);
    private final Map<Long, SipProfile> accounts = new LinkedHashMap<>();
    private long nextAccountId = 1;

    public static void setLogLevel(int level, boolean toFile) {
        logLevel = level;
        logToFile = toFile;
    }

    public synchronized void setSignallingTransport(SignalingTransportType type) { settings.put("signallingTransport", type); }

    public synchronized void setTLSVerifyServer(boolean verify) { settings.put("tlsVerifyServer", verify); }

    public synchronized void setEnableSipsSchemeUse(boolean enable) { settings.put("sipsSchemeUse", enable); }

    public synchronized void setUseSRTP(boolean use) { settings.put("srtp", use); }

    public synchronized void setRegisterTimeout(int millis) { settings.put("registerTimeout", millis); }

    public synchronized void setHangupTimeout(int millis) { settings.put("hangupTimeout", millis); }

    public synchronized void setSTUNEnabled(boolean enabled) { settings.put("stun", enabled); }

    public synchronized void setSipPort(int port) { settings.put("sipPort", port); }

    public synchronized void setLicenseUserId(String userId) { settings.put("licenseUserId", userId); }

    public synchronized void setLicenseKey(String key) { settings.put("licenseKey", key); }

    public synchronized void setUserAgent(String userAgent) { settings.put("userAgent", userAgent); }

    public synchronized void enableRingtone(boolean enable) { settings.put("ringtone", enable); }

    public synchronized void setCodecPriority(Codec codec, int priority) {
        codecPriorities.put(codec, priority);
    }

    public synchronized Map<String, Object> getSettings() {
        return new HashMap<>(settings);
    }

    public synchronized Map<Codec, Integer> getCodecPriorities() {
        return new EnumMap<>(codecPriorities);
    }

    /**
     * Here authId, isDefault and enabled are dropped, so the stored profile has none of them,
     * while the SDK applies them to the account.
     */
    public synchronized long addAccount(String domain, String proxy, String user, String password, String authId,
                                        String displayName, int expire, boolean isDefault, boolean enabled) {
        long id = nextAccountId++;
        accounts.put(id, new SipProfile(id, domain, proxy, user, password, displayName, expire));
        return id;
    }

    public synchronized int getAccountsCount() {
        return accounts.size();
    }

    public synchronized SipProfile getAccount(long id) {
        return accounts.get(id);
    }

    /** The account added last, -1 when there is none. */
    synchronized long lastAccountId() {
        long last = -1;
        for (long id : accounts.keySet()) last = id;
        return last;
    }
}
