// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, served only from Fabric's own
// repository, now gone). Keeps what the app reports in memory instead of sending it: the user
// e-mail, the custom keys, the log lines ("priority/tag: message") and the exceptions.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userEmail;
    private static final Map<String, Object> keys = new HashMap<>();
    private static final List<String> logs = new ArrayList<>();
    private static final List<Throwable> exceptions = new ArrayList<>();

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public static synchronized void setDouble(String key, double value) {
        keys.put(key, value);
    }

    public static synchronized void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static synchronized void log(int priority, String tag, String msg) {
        logs.add(priority + "/" + tag + ": " + msg);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized String getUserEmail() {
        return userEmail;
    }

    public static synchronized Map<String, Object> getKeys() {
        return new HashMap<>(keys);
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(exceptions);
    }
}
