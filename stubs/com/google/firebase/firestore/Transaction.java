/* Stand-in for Firestore's Transaction (see FirebaseFirestore.runTransaction): reads the store, keeps writes until the end. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Reads are allowed after writes here, while Firestore requires every read in a transaction to
     * come before its writes and throws otherwise.
     */
    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        return new DocumentSnapshot(firestore, ref.getPath(), firestore.read(ref.getPath()));
    }

    public Transaction set(DocumentReference ref, Object data) {
        return set(ref, data, null);
    }

    public Transaction set(DocumentReference ref, Object data, SetOptions options) {
        writes.add(Write.set(ref, data, options));
        return this;
    }

    public Transaction update(DocumentReference ref, Map<String, ?> data) {
        writes.add(Write.update(ref, data));
        return this;
    }

    public Transaction update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(Write.update(ref, field, value, moreFieldsAndValues));
        return this;
    }

    public Transaction delete(DocumentReference ref) {
        writes.add(Write.delete(ref));
        return this;
    }
}
