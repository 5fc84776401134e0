/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): equality, range, in, array-contains and
 * not-equal filters, orderBy and limits, evaluated over the in-memory store; get() reads it and
 * addSnapshotListener() follows it.
 */
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Unlike Firestore's Query, this class does not override equals or hashCode, so two queries built
 * the same way are not equal.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private static final int EQ = 0, LT = 1, LE = 2, GT = 3, GE = 4, NE = 5, IN = 6, NOT_IN = 7, ARRAY_CONTAINS = 8, ARRAY_CONTAINS_ANY = 9;

    private static final class Filter {
        final String field;
        final int op;
        final Object value;

        Filter(String field, int op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean inequality() {
            return op == LT || op == LE || op == GT || op == GE || op == NE || op == NOT_IN;
        }

        @SuppressWarnings("unchecked")
        boolean matches(Map<String, Object> data) {
            Object v = Values.at(data, field);
            if (v == Values.MISSING) return false;
            switch (op) {
                case EQ: return Values.valueEquals(v, value);
                case NE: return v != null && !Values.valueEquals(v, value);
                case LT: return Values.sameType(v, value) && Values.compare(v, value) < 0;
                case LE: return Values.sameType(v, value) && Values.compare(v, value) <= 0;
                case GT: return Values.sameType(v, value) && Values.compare(v, value) > 0;
                case GE: return Values.sameType(v, value) && Values.compare(v, value) >= 0;
                case IN: return anyEquals((List<Object>) value, v);
                case NOT_IN: return v != null && !anyEquals((List<Object>) value, v);
                case ARRAY_CONTAINS: return v instanceof List && anyEquals((List<Object>) v, value);
                default:
                    if (!(v instanceof List)) return false;
                    for (Object o : (List<Object>) value) if (anyEquals((List<Object>) v, o)) return true;
                    return false;
            }
        }

        private static boolean anyEquals(List<Object> list, Object v) {
            for (Object o : list) if (Values.valueEquals(o, v)) return true;
            return false;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final boolean limitToLast;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1, false);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders, long limit, boolean limitToLast) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.limitToLast = limitToLast;
    }

    private Query with(Filter f) {
        List<Filter> fs = new ArrayList<>(filters);
        fs.add(f);
        return new Query(firestore, collectionPath, fs, orders, limit, limitToLast);
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(field, EQ, Values.normalize(value)));
    }

    public Query whereNotEqualTo(String field, Object value) {
        return with(new Filter(field, NE, Values.normalize(value)));
    }

    public Query whereLessThan(String field, Object value) {
        return with(new Filter(field, LT, Values.normalize(value)));
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return with(new Filter(field, LE, Values.normalize(value)));
    }

    public Query whereGreaterThan(String field, Object value) {
        return with(new Filter(field, GT, Values.normalize(value)));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return with(new Filter(field, GE, Values.normalize(value)));
    }

    /**
     * An empty list is accepted here and then matches nothing, while Firestore rejects an empty
     * list for in filters.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return with(new Filter(field, IN, Values.normalize(values)));
    }

    public Query whereNotIn(String field, List<? extends Object> values) {
        return with(new Filter(field, NOT_IN, Values.normalize(values)));
    }

    public Query whereArrayContains(String field, Object value) {
        return with(new Filter(field, ARRAY_CONTAINS, Values.normalize(value)));
    }

    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        return with(new Filter(field, ARRAY_CONTAINS_ANY, Values.normalize(values)));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> os = new ArrayList<>(orders);
        os.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, os, limit, limitToLast);
    }

    /**
     * Any value is taken here: a negative limit means no limit in run() and zero gives no
     * documents, while Firestore throws unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, orders, limit, false);
    }

    /**
     * Firestore throws when a limitToLast query without an orderBy is run, while here it runs and
     * keeps the last rows of the default order.
     */
    public Query limitToLast(long limit) {
        return new Query(firestore, collectionPath, filters, orders, limit, true);
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same in-memory store. */
    public Task<QuerySnapshot> get(Source source) {
        // The returned task is already complete because run() is evaluated during the call, while
        // Firestore's task completes later.
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : run().entrySet()) {
            QueryDocumentSnapshot snap = new QueryDocumentSnapshot(firestore, e.getKey(), e.getValue());
            changes.add(new DocumentChange(snap, DocumentChange.Type.ADDED, -1, docs.size()));
            docs.add(snap);
        }
        return Tasks.forResult(new QuerySnapshot(this, docs, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<? super QuerySnapshot> listener) {
        return addSnapshotListener(FirebaseFirestore.mainExecutor(), listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<? super QuerySnapshot> listener) {
        return firestore.register(new Registration(this, executor, listener));
    }

    /**
     * The activity is ignored here, so the listener stays until remove(), while Firestore removes
     * an activity-scoped listener when the activity stops.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<? super QuerySnapshot> listener) {
        return addSnapshotListener(FirebaseFirestore.mainExecutor(), listener);
    }

    /** The matching documents, in query order, by path. */
    LinkedHashMap<String, Map<String, Object>> run() {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : firestore.readCollection(collectionPath).entrySet()) {
            boolean ok = true;
            for (Filter f : filters) if (!f.matches(e.getValue())) { ok = false; break; }
            for (Order o : orders) if (Values.at(e.getValue(), o.field) == Values.MISSING) { ok = false; break; }
            if (ok) rows.add(e);
        }
        List<Order> sort = new ArrayList<>(orders);
        for (Filter f : filters) {
            boolean ordered = false;
            for (Order o : sort) if (o.field.equals(f.field)) ordered = true;
            if (f.inequality() && !ordered) sort.add(new Order(f.field, Direction.ASCENDING));
        }
        Direction last = sort.isEmpty() ? Direction.ASCENDING : sort.get(sort.size() - 1).direction;
        Comparator<Map.Entry<String, Map<String, Object>>> cmp = (a, b) -> {
            for (Order o : sort) {
                int c = Values.compare(Values.at(a.getValue(), o.field), Values.at(b.getValue(), o.field));
                if (c != 0) return o.direction == Direction.ASCENDING ? c : -c;
            }
            int c = a.getKey().compareTo(b.getKey());
            return last == Direction.ASCENDING ? c : -c;
        };
        Collections.sort(rows, cmp);
        if (limit >= 0 && rows.size() > limit) {
            rows = limitToLast ? rows.subList(rows.size() - (int) limit, rows.size()) : rows.subList(0, (int) limit);
        }
        LinkedHashMap<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : rows) out.put(e.getKey(), e.getValue());
        return out;
    }
}
