/*
 * Part of the in-memory Firestore stand-in (see FirebaseFirestore): one set, merge, update or delete
 * of a document, applied with FieldValue's server timestamp, increment, array union/remove and delete.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves FieldValue sentinels on the device, so serverTimestamp() stores the local clock's
 * Timestamp.now(), not a server time.
 */
final class Write {
    static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;

    final String path;
    final int kind;
    final Map<String, Object> data;

    Write(String path, int kind, Map<String, Object> data) {
        this.path = path;
        this.kind = kind;
        this.data = data;
    }

    static Write set(DocumentReference ref, Object data, SetOptions options) {
        return new Write(ref.getPath(), options != null && options.merge ? MERGE : SET, Values.normalizeMap(data));
    }

    static Write update(DocumentReference ref, Map<String, ?> data) {
        return new Write(ref.getPath(), UPDATE, Values.normalizeMap(data));
    }

    static Write update(DocumentReference ref, String field, Object value, Object... more) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // An odd trailing field name is dropped without error here, where Firestore's update()
        // throws IllegalArgumentException for an uneven list of fields and values.
        for (int i = 0; i + 1 < more.length; i += 2) data.put(String.valueOf(more[i]), more[i + 1]);
        return update(ref, data);
    }

    static Write delete(DocumentReference ref) {
        return new Write(ref.getPath(), DELETE, null);
    }

    /** The document after this write, or null when it is deleted. */
    Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
        switch (kind) {
            case DELETE:
                return null;
            case SET: {
                Map<String, Object> out = new LinkedHashMap<>();
                // A FieldValue.delete() under a plain set just drops the key here, where Firestore
                // refuses delete() outside update() and merge sets.
                mergeInto(out, data);
                return out;
            }
            case MERGE: {
                Map<String, Object> out = current == null ? new LinkedHashMap<>() : Values.copyMap(current);
                mergeInto(out, data);
                return out;
            }
            default: {
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
                Map<String, Object> out = Values.copyMap(current);
                for (Map.Entry<String, Object> e : data.entrySet()) setPath(out, e.getKey().split("\\."), 0, e.getValue());
                return out;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map && !(v instanceof FieldValue)) {
                Object existing = target.get(e.getKey());
                Map<String, Object> nested = existing instanceof Map ? (Map<String, Object>) existing : new LinkedHashMap<>();
                mergeInto(nested, (Map<String, Object>) v);
                target.put(e.getKey(), nested);
            } else {
                put(target, e.getKey(), v);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void setPath(Map<String, Object> target, String[] parts, int i, Object value) {
        if (i == parts.length - 1) {
            put(target, parts[i], value);
            return;
        }
        Object existing = target.get(parts[i]);
        Map<String, Object> nested = existing instanceof Map ? (Map<String, Object>) existing : new LinkedHashMap<>();
        target.put(parts[i], nested);
        setPath(nested, parts, i + 1, value);
    }

    private static void put(Map<String, Object> target, String key, Object value) {
        if (!(value instanceof FieldValue)) {
            target.put(key, Values.copy(value));
            return;
        }
        FieldValue fv = (FieldValue) value;
        Object old = target.get(key);
        switch (fv.kind) {
            case FieldValue.DELETE:
                target.remove(key);
                break;
            case FieldValue.SERVER_TIMESTAMP:
                target.put(key, Timestamp.now());
                break;
            case FieldValue.INCREMENT: {
                Number by = (Number) fv.operand;
                Number base = old instanceof Number ? (Number) old : Long.valueOf(0L);
                if (base instanceof Long && by instanceof Long) target.put(key, base.longValue() + by.longValue());
                else target.put(key, base.doubleValue() + by.doubleValue());
                break;
            }
            case FieldValue.ARRAY_UNION: {
                List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                for (Object o : fv.elements) {
                    boolean present = false;
                    for (Object x : list) if (Values.valueEquals(x, o)) { present = true; break; }
                    if (!present) list.add(o);
                }
                target.put(key, list);
                break;
            }
            default: {
                List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
                for (Object o : fv.elements) list.removeIf(x -> Values.valueEquals(x, o));
                target.put(key, list);
                break;
            }
        }
    }
}
