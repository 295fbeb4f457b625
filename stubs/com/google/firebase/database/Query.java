package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query over the in-memory tree: orderByChild(key).equalTo(value) keeps
 * the children whose key holds that value. A value listener hears the current data at once and
 * again after each write that changes it, until it is removed; a single-event listener hears it
 * once.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public void addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(listener);
        synchronized (database) {
            database.registrations.add(registration);
        }
        registration.fireIfChanged();
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.registrations.removeIf(registration -> registration.listener == listener);
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Registration(listener).fireIfChanged();
    }

    private Object value() {
        Object value = database.read(path);
        if (orderBy == null || equalTo == null || !(value instanceof Map)) {
            return value;
        }
        Map<String, Object> matches = new TreeMap<>(DataSnapshot.KEY_ORDER);
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            if (child.getValue() instanceof Map && equalTo.equals(((Map<?, ?>) child.getValue()).get(orderBy))) {
                matches.put((String) child.getKey(), child.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    class Registration {
        private final ValueEventListener listener;
        private Object last = this;

        Registration(ValueEventListener listener) {
            this.listener = listener;
        }

        /**
         * Runs onDataChange on the writer's thread while setValue or removeValue runs; Firebase
         * calls it later, on the main thread.
         */
        void fireIfChanged() {
            Object value = value();
            if (!Objects.equals(last, value)) {
                last = value;
                // At the root the key is the empty string here, where Firebase gives null.
                String[] keys = path.split("/");
                listener.onDataChange(new DataSnapshot(keys[keys.length - 1], value));
            }
        }
    }
}
