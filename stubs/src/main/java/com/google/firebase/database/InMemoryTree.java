// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * The process-wide tree and its listeners. A node is null (missing), a leaf value, or a
 * TreeMap of child key to node. Published maps are never changed: a write copies the maps along
 * its path, so older roots and the snapshots made from them stay as they were.
 * Every callback and Task result is posted to the main looper, never run inside the caller.
 */
final class InMemoryTree {
    private static final Object LOCK = new Object();
    private static Object root = null;
    private static final List<Registration> registrations = new ArrayList<Registration>();

    private InMemoryTree() {
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener,
                ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    private enum ChildEvent { ADDED, CHANGED, REMOVED, MOVED }

    // ---------------------------------------------------------------- paths

    /** Drops empty segments: "/a//b/" becomes "a/b"; the root is "". */
    static String normalize(String path) {
        // Paths are not checked here, so segments containing '.', '#', '$', '[' or ']' are stored
        // as they are, while the Firebase client rejects such paths with a DatabaseException.
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(segment);
        }
        return out.toString();
    }

    static String join(String parent, String child) {
        String normalizedChild = normalize(child);
        if (parent.isEmpty()) {
            return normalizedChild;
        }
        if (normalizedChild.isEmpty()) {
            return parent;
        }
        return parent + "/" + normalizedChild;
    }

    static List<String> segments(String normalizedPath) {
        List<String> out = new ArrayList<String>();
        if (!normalizedPath.isEmpty()) {
            Collections.addAll(out, normalizedPath.split("/"));
        }
        return out;
    }

    /** True when one path is the other or an ancestor of it. */
    private static boolean related(String a, String b) {
        return a.equals(b) || isAncestor(a, b) || isAncestor(b, a);
    }

    private static boolean isAncestor(String ancestor, String path) {
        return ancestor.isEmpty() ? !path.isEmpty() : path.startsWith(ancestor + "/");
    }

    // ---------------------------------------------------------------- values

    /** Copies a written value into tree form: Maps and Lists become TreeMaps, empty means null. */
    private static Object toNode(Object value) {
        if (value instanceof Map) {
            // Children go into a TreeMap with plain String order, so key "10" sorts before "9"
            // (and list index 10 before index 2), unlike Firebase, which puts keys that parse as
            // integers first and orders them numerically.
            TreeMap<String, Object> node = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<String, Object>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        return value;
    }

    private static Object nodeAt(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Returns a new node equal to the given one with value placed at segs[index..]. */
    private static Object withValueAt(Object node, List<String> segs, int index, Object value) {
        if (index == segs.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = segs.get(index);
        Object child = withValueAt(copy.get(key), segs, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // ---------------------------------------------------------------- queries

    /** The children of the query's location that match it, in the query's order. */
    private static List<Map.Entry<String, Object>> matchingChildren(final Query query,
            Object rootNode) {
        List<Map.Entry<String, Object>> out = new ArrayList<Map.Entry<String, Object>>();
        Object node = nodeAt(rootNode, query.path);
        if (!(node instanceof Map)) {
            return out;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            String key = (String) entry.getKey();
            Map.Entry<String, Object> child =
                    new java.util.AbstractMap.SimpleImmutableEntry<String, Object>(
                            key, entry.getValue());
            String sortValue = sortValue(query, child);
            if (query.equalValue != null
                    && (sortValue == null || !sortValue.equals(query.equalValue))) {
                continue;
            }
            if (query.startValue != null
                    && (sortValue == null || sortValue.compareTo(query.startValue) < 0)) {
                continue;
            }
            if (query.endValue != null
                    && (sortValue == null || sortValue.compareTo(query.endValue) > 0)) {
                continue;
            }
            out.add(child);
        }
        if (query.orderBy != null) {
            // Stable sort: equal values keep key order; children missing the value come first.
            Collections.sort(out, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    String va = sortValue(query, a);
                    String vb = sortValue(query, b);
                    if (va == null) {
                        return vb == null ? 0 : -1;
                    }
                    return vb == null ? 1 : va.compareTo(vb);
                }
            });
        }
        return out;
    }

    /** The ordering child's leaf value as a String (null when missing), or the key. */
    private static String sortValue(Query query, Map.Entry<String, Object> child) {
        if (query.orderBy == null) {
            return child.getKey();
        }
        Object leaf = nodeAt(child.getValue(), query.orderBy);
        // Ordering values are compared as text, so a number 10 sorts before 9 and booleans mix
        // with numbers and strings. A child whose ordering value is a map counts as missing and
        // sorts first. Firebase instead orders null, false, true, numbers (numerically), strings,
        // then objects last.
        return leaf == null || leaf instanceof Map ? null : String.valueOf(leaf);
    }

    private static DataSnapshot snapshotOf(Query query, Object rootNode) {
        DatabaseReference ref = query.getRef();
        if (!query.isFiltered()) {
            return new DataSnapshot(ref, nodeAt(rootNode, query.path));
        }
        Map<String, Object> children = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : matchingChildren(query, rootNode)) {
            children.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(ref, children.isEmpty() ? null : children);
    }

    // ---------------------------------------------------------------- listeners

    static void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, null, once);
        DataSnapshot snapshot;
        synchronized (LOCK) {
            registrations.add(registration);
            snapshot = snapshotOf(query, root);
        }
        postValue(registration, snapshot);
    }

    static void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener, false);
        List<Map.Entry<String, Object>> children;
        synchronized (LOCK) {
            registrations.add(registration);
            children = matchingChildren(query, root);
        }
        DatabaseReference ref = query.getRef();
        String previous = null;
        for (Map.Entry<String, Object> child : children) {
            postChild(registration, ChildEvent.ADDED,
                    new DataSnapshot(ref.child(child.getKey()), child.getValue()), previous);
            previous = child.getKey();
        }
    }

    static void removeListener(Object listener) {
        synchronized (LOCK) {
            // Drops the listener from every query it was registered on, while Firebase's
            // Query.removeEventListener removes it only from the query it is called on.
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.valueListener == listener
                        || registration.childListener == listener) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private static void unregister(Registration registration) {
        synchronized (LOCK) {
            registration.active = false;
            registrations.remove(registration);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postValue(final Registration registration, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) {
                    return;
                }
                if (registration.once) {
                    unregister(registration);
                }
                registration.valueListener.onDataChange(snapshot);
            }
        });
    }

    private static void postChild(final Registration registration, final ChildEvent event,
            final DataSnapshot snapshot, final String previousChildName) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) {
                    return;
                }
                ChildEventListener listener = registration.childListener;
                switch (event) {
                    case ADDED:
                        listener.onChildAdded(snapshot, previousChildName);
                        break;
                    case CHANGED:
                        listener.onChildChanged(snapshot, previousChildName);
                        break;
                    case REMOVED:
                        listener.onChildRemoved(snapshot);
                        break;
                    default:
                        listener.onChildMoved(snapshot, previousChildName);
                        break;
                }
            }
        });
    }

    // ---------------------------------------------------------------- writes

    /**
     * Sets each entry (key: path relative to base, "" for base itself; null value removes) and
     * queues the listener callbacks, then a Task completed on the main looper after them.
     */
    static Task<Void> write(String basePath, Map<String, Object> entries) {
        synchronized (LOCK) {
            Object before = root;
            Object after = root;
            List<String> written = new ArrayList<String>();
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                String path = join(basePath, entry.getKey());
                after = withValueAt(after, segments(path), 0, toNode(entry.getValue()));
                written.add(path);
            }
            root = after;
            for (Registration registration : new ArrayList<Registration>(registrations)) {
                if (!registration.active || registration.once
                        || !relatedToAny(registration.query.path, written)) {
                    continue;
                }
                if (registration.valueListener != null) {
                    // A value listener hears a write only when it changed what the listener sees
                    DataSnapshot now = snapshotOf(registration.query, after);
                    if (!Objects.equals(snapshotOf(registration.query, before).value, now.value)) {
                        postValue(registration, now);
                    }
                } else {
                    postChildChanges(registration, before, after);
                }
            }
        }
        // The Task always succeeds on the next main-looper turn after the queued callbacks, with
        // no server involved, while Firebase completes a write's Task only when the server accepts
        // or rejects it.
        final TaskCompletionSource<Void> completion = new TaskCompletionSource<Void>();
        post(new Runnable() {
            @Override
            public void run() {
                completion.setResult(null);
            }
        });
        return completion.getTask();
    }

    private static boolean relatedToAny(String path, List<String> written) {
        for (String w : written) {
            if (related(path, w)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the listener's matching children before and after a write and queues removed,
     * then (walking the new order) added, changed and moved events. The replay keeps a list of
     * keys as the listener sees it, so each previousChildName is the key just before the child.
     */
    private static void postChildChanges(Registration registration, Object before,
            Object after) {
        Query query = registration.query;
        DatabaseReference ref = query.getRef();
        List<Map.Entry<String, Object>> oldChildren = matchingChildren(query, before);
        List<Map.Entry<String, Object>> newChildren = matchingChildren(query, after);

        Map<String, Object> oldValues = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : oldChildren) {
            oldValues.put(child.getKey(), child.getValue());
        }
        Set<String> newKeys = new HashSet<String>();
        for (Map.Entry<String, Object> child : newChildren) {
            newKeys.add(child.getKey());
        }

        List<String> seen = new ArrayList<String>(oldValues.keySet());
        for (Map.Entry<String, Object> child : oldChildren) {
            if (!newKeys.contains(child.getKey())) {
                seen.remove(child.getKey());
                postChild(registration, ChildEvent.REMOVED,
                        new DataSnapshot(ref.child(child.getKey()), child.getValue()), null);
            }
        }
        for (int i = 0; i < newChildren.size(); i++) {
            String key = newChildren.get(i).getKey();
            Object value = newChildren.get(i).getValue();
            String previous = i == 0 ? null : newChildren.get(i - 1).getKey();
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), value);
            int position = seen.indexOf(key);
            if (position < 0) {
                seen.add(i, key);
                postChild(registration, ChildEvent.ADDED, snapshot, previous);
                continue;
            }
            Object oldValue = oldValues.get(key);
            if (oldValue == null ? value != null : !oldValue.equals(value)) {
                postChild(registration, ChildEvent.CHANGED, snapshot, previous);
            }
            if (position != i) {
                seen.remove(position);
                seen.add(i, key);
                postChild(registration, ChildEvent.MOVED, snapshot, previous);
            }
        }
    }
}
