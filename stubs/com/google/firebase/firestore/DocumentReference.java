/* Stand-in for Firestore's DocumentReference (see FirebaseFirestore): reads and writes one stored document. */
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, Paths.parent(path));
    }

    public CollectionReference collection(String collectionPath) {
        String p = Paths.child(path, collectionPath);
        if (Paths.segments(p).length % 2 != 1) throw new IllegalArgumentException("Invalid collection reference: " + p);
        return new CollectionReference(firestore, p);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store. */
    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(new DocumentSnapshot(firestore, path, firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.commit(Collections.singletonList(Write.set(this, data, options)));
    }

    public Task<Void> update(Map<String, ?> data) {
        return firestore.commit(Collections.singletonList(Write.update(this, data)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.commit(Collections.singletonList(Write.update(this, field, value, moreFieldsAndValues)));
    }

    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(Write.delete(this)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<? super DocumentSnapshot> listener) {
        return addSnapshotListener(FirebaseFirestore.mainExecutor(), listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<? super DocumentSnapshot> listener) {
        return firestore.register(new Registration(this, executor, listener));
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<? super DocumentSnapshot> listener) {
        // The activity is ignored, so the listener stays until it is removed. Firestore removes
        // such a listener when the activity stops.
        return addSnapshotListener(FirebaseFirestore.mainExecutor(), listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path) && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
