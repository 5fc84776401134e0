/*
 * Part of the in-memory Firestore stand-in (see FirebaseFirestore): turns written values into the
 * stored form (whole numbers as Long, Date as Timestamp, objects as maps of their getters), copies
 * them, reads nested field paths and compares values in Firestore's order of types.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {}

    /** Stored form of a value written by the app; FieldValue sentinels are kept for Write. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof Timestamp || v instanceof FieldValue
                || v instanceof DocumentReference || v instanceof byte[]) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        // A Character becomes a one-letter string here, while Firestore's mapper throws and asks
        // for a String.
        if (v instanceof Character) return v.toString();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Keys are turned into strings with String.valueOf here, while Firestore's mapper
            // throws on maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(normalize(o));
            return out;
        }
        // Arrays become lists here, while Firestore's mapper refuses arrays and asks for lists.
        if (v instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Object[]) v) out.add(normalize(o));
            return out;
        }
        return beanToMap(v);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> normalizeMap(Object data) {
        Object n = normalize(data);
        if (!(n instanceof Map)) throw new IllegalArgumentException("Invalid data: " + data);
        return (Map<String, Object>) n;
    }

    /** An object written as a document: its public getters become fields, as Firestore maps POJOs. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            String field;
            if (n.startsWith("get") && n.length() > 3) field = n.substring(3);
            else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) field = n.substring(2);
            else continue;
            field = Character.toLowerCase(field.charAt(0)) + field.substring(1);
            try {
                out.put(field, normalize(m.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize object: " + bean.getClass().getName(), e);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    static Map<String, Object> copyMap(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Value at a dotted field path; MISSING when any part is absent. */
    static final Object MISSING = new Object();

    @SuppressWarnings("unchecked")
    static Object at(Map<String, Object> data, String fieldPath) {
        if (data == null) return MISSING;
        Object cur = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(cur instanceof Map) || !((Map<String, Object>) cur).containsKey(part)) return MISSING;
            cur = ((Map<String, Object>) cur).get(part);
        }
        return cur;
    }

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof byte[]) return 5;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
        return 9;
    }

    static boolean sameType(Object a, Object b) {
        return typeOrder(a) == typeOrder(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare places NaN above every number, while Firestore orders NaN below
                // all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            case 6: return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 8: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            // Maps fall here and compare by equality or by their string form, while Firestore
            // compares maps key by key in sorted order.
            default: return a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    static boolean valueEquals(Object a, Object b) {
        return sameType(a, b) && compare(a, b) == 0;
    }
}
