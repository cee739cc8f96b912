// Stand-in for the Firebase Realtime Database (not served by the registry here): a path in the
// in-memory FirebaseDatabase. setValue stores a value there; a single-value listener is answered at
// once with a snapshot of what is stored (null when nothing was written).
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public String getKey() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(getKey(), database.read(path)));
    }
}
