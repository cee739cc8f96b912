// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): the SDK's own
// logging settings (kept, nothing is written).
package org.abtollc.utils;

public class Log {

    private static int logLevel;
    private static boolean useFile;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setUseFile(boolean use) {
        useFile = use;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isUseFile() {
        return useFile;
    }
}
