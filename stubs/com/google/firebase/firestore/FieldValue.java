/* Stand-in for Firestore's FieldValue sentinels (see FirebaseFirestore); Write applies them. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class FieldValue {
    static final int DELETE = 0, SERVER_TIMESTAMP = 1, INCREMENT = 2, ARRAY_UNION = 3, ARRAY_REMOVE = 4;

    final int kind;
    final Object operand;
    final List<Object> elements;

    private FieldValue(int kind, Object operand, Object[] elements) {
        this.kind = kind;
        this.operand = operand;
        this.elements = new ArrayList<>();
        if (elements != null) for (Object o : elements) this.elements.add(Values.normalize(o));
    }

    public static FieldValue delete() {
        return new FieldValue(DELETE, null, null);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(SERVER_TIMESTAMP, null, null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(INCREMENT, l, null);
    }

    public static FieldValue increment(double d) {
        return new FieldValue(INCREMENT, d, null);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(ARRAY_UNION, null, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(ARRAY_REMOVE, null, elements);
    }
}
