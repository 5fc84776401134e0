/*
 * Stand-in for Firebase Realtime Database (firebase-database is not served by any registry): one
 * in-memory JSON tree per database URL, shared in the process. setValue stores (ServerValue.TIMESTAMP
 * becomes the current time), value listeners fire with the value at their path on each change, and
 * ".info/connected" is always true. onDisconnect() writes are kept and never run, as the process
 * never loses its connection. Tasks complete through play-services-tasks.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Listening> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        return instances.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    /** The value at a path: a copy, null when nothing is stored there. */
    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        if (path.equals(".info/connected")) return Boolean.TRUE;
        Object cur = root;
        if (!path.isEmpty()) {
            for (String part : path.split("/")) {
                if (!(cur instanceof Map)) return null;
                cur = ((Map<String, Object>) cur).get(part);
            }
        }
        return copy(cur);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            Object v = resolve(value);
            if (path.isEmpty()) {
                root.clear();
                if (v instanceof Map) root.putAll((Map<String, Object>) v);
            } else {
                String[] parts = path.split("/");
                Map<String, Object> cur = root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = cur.get(parts[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        cur.put(parts[i], next);
                    }
                    cur = (Map<String, Object>) next;
                }
                if (v == null) cur.remove(parts[parts.length - 1]);
                else cur.put(parts[parts.length - 1], v);
            }
        }
        for (Query.Listening l : listeners) l.refresh();
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(Object value) {
        if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            if (Objects.equals(m.get(".sv"), "timestamp") && m.size() == 1) return System.currentTimeMillis();
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object v = resolve(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Number) value).doubleValue();
        return value;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
