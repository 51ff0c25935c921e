// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

/**
 * A location plus optional ordering and range filters. Instances are immutable; each filter
 * method returns a new Query.
 */
public class Query {
    /** Normalized path, "" for the root. */
    final String path;
    /** Child path whose value orders the children, or null for key order. */
    final String orderBy;
    final String startValue;
    final String endValue;
    final String equalValue;

    Query(String path, String orderBy, String startValue, String endValue, String equalValue) {
        this.path = path;
        this.orderBy = orderBy;
        this.startValue = startValue;
        this.endValue = endValue;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, InMemoryTree.normalize(childPath), startValue, endValue, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, startValue, endValue, value);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value, endValue, equalValue);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, startValue, value, equalValue);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        InMemoryTree.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        InMemoryTree.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        InMemoryTree.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        InMemoryTree.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        InMemoryTree.removeListener(listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** True when the query filters or reorders the children of its location. */
    boolean isFiltered() {
        return orderBy != null || startValue != null || endValue != null || equalValue != null;
    }
}
