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
        if (!type.isInstance(value)) throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        return type.cast(value);
    }
}
