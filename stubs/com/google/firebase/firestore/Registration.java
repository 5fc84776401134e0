/*
 * Part of the in-memory Firestore stand-in (see FirebaseFirestore): a snapshot listener on a query or
 * a document. After every commit it compares what it last delivered with the store and hands a
 * snapshot with its changes to the listener's executor; remove() stops further events.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

final class Registration implements ListenerRegistration {
    private final FirebaseFirestore firestore;
    private final Executor executor;
    private final Query query;
    private final DocumentReference document;
    private final EventListener<? super QuerySnapshot> queryListener;
    private final EventListener<? super DocumentSnapshot> documentListener;
    private volatile boolean active = true;
    private boolean delivered;
    private LinkedHashMap<String, Map<String, Object>> lastResults;
    private Map<String, Object> lastDocument;

    Registration(Query query, Executor executor, EventListener<? super QuerySnapshot> listener) {
        this.firestore = query.firestore;
        this.executor = executor;
        this.query = query;
        this.queryListener = listener;
        this.document = null;
        this.documentListener = null;
    }

    Registration(DocumentReference document, Executor executor, EventListener<? super DocumentSnapshot> listener) {
        this.firestore = document.getFirestore();
        this.executor = executor;
        this.document = document;
        this.documentListener = listener;
        this.query = null;
        this.queryListener = null;
    }

    /** An event to hand on, worked out under the store's lock. */
    final class Pending implements Runnable {
        private final Object snapshot;

        Pending(Object snapshot) {
            this.snapshot = snapshot;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (!active) return;
            // The error argument is always null here, while Firestore passes an exception when a
            // listen fails, for example on permission denial, and then stops the listener.
            if (queryListener != null) queryListener.onEvent((QuerySnapshot) snapshot, null);
            else documentListener.onEvent((DocumentSnapshot) snapshot, null);
        }

        void post() {
            executor.execute(this);
        }
    }

    static void deliver(List<Pending> events) {
        for (Pending p : events) p.post();
    }

    /** Called with the store locked: the event for what changed since the last one, or null. */
    Pending refreshLocked() {
        if (!active) return null;
        if (document != null) {
            Map<String, Object> now = firestore.read(document.getPath());
            if (delivered && Objects.equals(now, lastDocument)) return null;
            delivered = true;
            lastDocument = now;
            return new Pending(new DocumentSnapshot(firestore, document.getPath(), now == null ? null : Values.copyMap(now)));
        }
        LinkedHashMap<String, Map<String, Object>> now = query.run();
        if (delivered && now.equals(lastResults)) return null;
        LinkedHashMap<String, Map<String, Object>> before = delivered ? lastResults : new LinkedHashMap<>();
        delivered = true;
        lastResults = now;

        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
            docs.add(new QueryDocumentSnapshot(firestore, e.getKey(), Values.copyMap(e.getValue())));
        }
        List<DocumentChange> changes = new ArrayList<>();
        List<String> oldOrder = new ArrayList<>(before.keySet());
        List<String> remaining = new ArrayList<>(oldOrder);
        for (int i = 0; i < oldOrder.size(); i++) {
            String path = oldOrder.get(i);
            if (!now.containsKey(path)) {
                changes.add(new DocumentChange(new QueryDocumentSnapshot(firestore, path, Values.copyMap(before.get(path))),
                        DocumentChange.Type.REMOVED, remaining.indexOf(path), -1));
                remaining.remove(path);
            }
        }
        int newIndex = 0;
        for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
            String path = e.getKey();
            QueryDocumentSnapshot snap = docs.get(newIndex);
            if (!before.containsKey(path)) {
                changes.add(new DocumentChange(snap, DocumentChange.Type.ADDED, -1, newIndex));
            } else if (!before.get(path).equals(e.getValue())) {
                changes.add(new DocumentChange(snap, DocumentChange.Type.MODIFIED, remaining.indexOf(path), newIndex));
            }
            newIndex++;
        }
        return new Pending(new QuerySnapshot(query, docs, changes));
    }

    @Override
    public void remove() {
        active = false;
        firestore.unregister(this);
    }
}
