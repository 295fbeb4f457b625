package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database (a server that can't be had here): one tree per
 * process, held in memory. Nodes are maps ordered by key as the real one orders them; leaves are
 * strings, numbers (Long, Double) and booleans. Listeners hear of every write that changes what
 * they see.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>(DataSnapshot.KEY_ORDER);
    final List<Query.Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : DatabaseReference.keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return DataSnapshot.copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            List<String> keys = DatabaseReference.keys(path);
            if (keys.isEmpty()) {
                root.clear();
                if (value instanceof Map) {
                    root.putAll((Map<String, Object>) value);
                }
            } else {
                write(root, keys, value);
            }
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.fireIfChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> node, List<String> keys, Object value) {
        String key = keys.get(0);
        if (keys.size() == 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new TreeMap<String, Object>(DataSnapshot.KEY_ORDER);
            node.put(key, child);
        }
        write((Map<String, Object>) child, keys.subList(1, keys.size()), value);
        if (((Map<?, ?>) child).isEmpty()) {
            node.remove(key);
        }
    }
}
