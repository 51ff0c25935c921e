// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A location in the tree. Writes apply at once; listeners and the returned Task hear later. */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, null, null);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(InMemoryTree.join(path, childPath));
    }

    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces this node; a Map becomes children, null removes the node. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> one = new LinkedHashMap<String, Object>();
        one.put("", value);
        return InMemoryTree.write(path, one);
    }

    /** Sets each entry as a child (the key may be a relative path); a null value removes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> entries = update == null
                ? Collections.<String, Object>emptyMap() : update;
        return InMemoryTree.write(path, entries);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
