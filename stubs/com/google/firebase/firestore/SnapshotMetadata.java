/* Stand-in for Firestore's SnapshotMetadata (see FirebaseFirestore): the in-memory store has no cache and no pending writes. */
package com.google.firebase.firestore;

public class SnapshotMetadata {
    static final SnapshotMetadata SYNCED = new SnapshotMetadata();

    private SnapshotMetadata() {}

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}
