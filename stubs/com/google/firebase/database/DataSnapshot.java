// Stand-in for the Firebase Realtime Database (not served by the registry here): the value read at
// a path. getValue(Class) gives it as that class: as is when it already is one, otherwise converted
// field by field (through Gson, as Firebase maps stored data onto a class).
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private static final Gson gson = new Gson();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        if (valueType.isInstance(value)) return valueType.cast(value);
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }
}
