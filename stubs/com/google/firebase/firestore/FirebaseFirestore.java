/*
 * Stand-in for Firebase Cloud Firestore (firebase-firestore is not served by any registry).
 * One in-memory document store shared by every caller in the process: writes are stored, reads and
 * queries return what was written, snapshot listeners fire on each change (on the main thread, as
 * Firestore does, or on the executor given), and every Task completes through play-services-tasks.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Object lock = new Object();
    /** Document path (collection/doc/collection/doc...) to its fields. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return getInstance();
    }

    public CollectionReference collection(String path) {
        if (Paths.segments(path).length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference: " + path);
        }
        return new CollectionReference(this, Paths.normalize(path));
    }

    public DocumentReference document(String path) {
        if (Paths.segments(path).length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference: " + path);
        }
        return new DocumentReference(this, Paths.normalize(path));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function against the store under its lock; its writes land together at the end. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        List<Registration.Pending> events;
        TResult result;
        try {
            synchronized (lock) {
                Transaction transaction = new Transaction(this);
                result = function.apply(transaction);
                events = commitLocked(transaction.writes);
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        Registration.deliver(events);
        return Tasks.forResult(result);
    }

    /** Writes are applied when committed, so none is ever pending. */
    public Task<Void> waitForPendingWrites() {
        return Tasks.forResult(null);
    }

    // ---- the store ---------------------------------------------------------------------------

    /** A copy of the stored fields, or null when the document does not exist. */
    Map<String, Object> read(String path) {
        synchronized (lock) {
            Map<String, Object> data = documents.get(path);
            return data == null ? null : Values.copyMap(data);
        }
    }

    /** Copies of the documents that sit directly in the collection, by path. */
    TreeMap<String, Map<String, Object>> readCollection(String collectionPath) {
        TreeMap<String, Map<String, Object>> out = new TreeMap<>();
        String prefix = collectionPath + "/";
        synchronized (lock) {
            for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix, true).entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(prefix)) break;
                if (key.indexOf('/', prefix.length()) < 0) out.put(key, Values.copyMap(e.getValue()));
            }
        }
        return out;
    }

    Task<Void> commit(List<Write> writes) {
        List<Registration.Pending> events;
        try {
            synchronized (lock) {
                events = commitLocked(writes);
            }
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
        Registration.deliver(events);
        return Tasks.forResult(null);
    }

    /** Applies all writes or none, then works out the events that listeners are to get. */
    private List<Registration.Pending> commitLocked(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changed = new HashMap<>();
        for (Write w : writes) {
            Map<String, Object> current = changed.containsKey(w.path) ? changed.get(w.path) : documents.get(w.path);
            changed.put(w.path, w.apply(current));
        }
        for (Map.Entry<String, Map<String, Object>> e : changed.entrySet()) {
            if (e.getValue() == null) documents.remove(e.getKey());
            else documents.put(e.getKey(), e.getValue());
        }
        List<Registration.Pending> events = new ArrayList<>();
        if (changed.isEmpty()) return events;
        for (Registration r : registrations) {
            Registration.Pending p = r.refreshLocked();
            if (p != null) events.add(p);
        }
        return events;
    }

    ListenerRegistration register(Registration registration) {
        Registration.Pending first;
        synchronized (lock) {
            registrations.add(registration);
            first = registration.refreshLocked();
        }
        List<Registration.Pending> events = new ArrayList<>();
        if (first != null) events.add(first);
        Registration.deliver(events);
        return registration;
    }

    void unregister(Registration registration) {
        registrations.remove(registration);
    }

    static Executor mainExecutor() {
        Looper main = Looper.getMainLooper();
        if (main == null) return Runnable::run;
        Handler handler = new Handler(main);
        return handler::post;
    }
}
