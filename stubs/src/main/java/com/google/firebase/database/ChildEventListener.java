// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

/** Receives per-child changes of a location or query, in the listened order. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
