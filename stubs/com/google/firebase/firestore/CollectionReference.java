/* Stand-in for Firestore's CollectionReference (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return Paths.lastSegment(collectionPath);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference getParent() {
        String parent = Paths.parent(collectionPath);
        return parent == null ? null : new DocumentReference(firestore, parent);
    }

    /** A reference to a new document with a generated id. */
    public DocumentReference document() {
        return document(Paths.autoId());
    }

    public DocumentReference document(String documentPath) {
        String path = Paths.child(collectionPath, documentPath);
        if (Paths.segments(path).length % 2 != 0) throw new IllegalArgumentException("Invalid document reference: " + path);
        return new DocumentReference(firestore, path);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        return ref.set(data).continueWith(t -> {
            if (!t.isSuccessful()) throw t.getException();
            return ref;
        });
    }
}
