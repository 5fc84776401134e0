/* Stand-in for Firestore's WriteBatch (see FirebaseFirestore): the writes land together on commit(). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        return set(ref, data, null);
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        writes.add(Write.set(ref, data, options));
        return this;
    }

    public WriteBatch update(DocumentReference ref, Map<String, ?> data) {
        writes.add(Write.update(ref, data));
        return this;
    }

    public WriteBatch update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(Write.update(ref, field, value, moreFieldsAndValues));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(Write.delete(ref));
        return this;
    }

    /**
     * Firestore refuses any further call once a batch is committed; this stub keeps its writes, so
     * the batch can be added to and committed again.
     */
    public Task<Void> commit() {
        return firestore.commit(new ArrayList<>(writes));
    }
}
