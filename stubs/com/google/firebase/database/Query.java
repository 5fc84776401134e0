/* Stand-in for Realtime Database's Query (see FirebaseDatabase): value listeners on a path. */
package com.google.firebase.database;

import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** A value listener with what it last delivered. */
    final class Listening {
        final ValueEventListener listener;
        final String at = path;
        private boolean delivered;
        private Object last;

        Listening(ValueEventListener listener) {
            this.listener = listener;
        }

        synchronized void refresh() {
            Object now = database.read(path);
            if (delivered && Objects.equals(now, last)) return;
            delivered = true;
            last = now;
            DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(database, path), now);
            FirebaseDatabase.post(() -> {
                if (database.listeners.contains(this)) listener.onDataChange(snapshot);
            });
        }
    }

    /**
     * onCancelled is never called here. Firebase calls it when the server refuses the read, for
     * example when permission is denied.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Listening l = new Listening(listener);
        database.listeners.add(l);
        l.refresh();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        for (Listening l : database.listeners) {
            if (l.listener == listener && l.at.equals(path)) database.listeners.remove(l);
        }
    }
}
