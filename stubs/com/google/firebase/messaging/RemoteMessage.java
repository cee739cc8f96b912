// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging, not
// served by the registry here): a push as delivered in an intent's extras. The data payload is every
// extra except the ones the transport adds ("google.*", "gcm.*", "from", "collapse_key",
// "message_type"); the sent time is "google.sent_time" (milliseconds).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            final Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                final Object value = bundle.get(key);
                if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("collapse_key") || key.equals("message_type")) continue;
                map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public long getSentTime() {
        final Object time = bundle.get("google.sent_time");
        if (time instanceof Long) return (Long) time;
        if (time instanceof String) {
            try {
                return Long.parseLong((String) time);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

}
