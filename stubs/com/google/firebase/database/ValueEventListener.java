// Stand-in for the Firebase Realtime Database (not served by the registry here): told the value at
// a reference, or why it could not be read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
