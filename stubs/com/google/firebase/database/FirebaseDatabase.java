// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, not served by
// the registry here): an in-memory database of values by path. getReference(path) gives a reference
// that answers from what was written at that path.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        return values.get(path);
    }

    synchronized void write(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
    }
}
