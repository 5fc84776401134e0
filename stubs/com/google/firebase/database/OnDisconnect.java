/*
 * Stand-in for Realtime Database's OnDisconnect (see FirebaseDatabase): the write is accepted and
 * kept; it never runs, as the in-process database never loses its client.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final DatabaseReference reference;
    private Object pendingValue;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public Task<Void> setValue(Object value) {
        pendingValue = value;
        return Tasks.forResult(null);
    }
}
