/* Stand-in for Realtime Database's DataSnapshot (see FirebaseDatabase). */
package com.google.firebase.database;

public class DataSnapshot {
    private final DatabaseReference reference;
    private final Object value;

    DataSnapshot(DatabaseReference reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return reference;
    }

    public String getKey() {
        return reference.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        // Kotlin's Boolean::class.java and the like name the primitive class: values are stored boxed.
        Class<?> boxed = type == boolean.class ? Boolean.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == int.class ? Integer.class : type;
        // This only checks the stored type and casts. Firebase converts numbers, such as a stored
        // Long read as Integer, and fills bean classes from maps; both of those throw here.
        if (!boxed.isInstance(value)) throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        @SuppressWarnings("unchecked") T result = (T) value;
        return result;
    }
}
