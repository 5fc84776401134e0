/*
 * Resume state for SyncManager.iterateTables. An Iterator, the table name, the current entry and
 * the count, index and processed tallies are kept here across each suspension, so iteration can
 * continue from the saved iterator. invokeSuspend records the result, flags label and re-enters
 * iterateTables.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class SyncLoopContinuation extends ContinuationImpl {
    public int count;
    public int index;
    public int processed;
    public Object result;
    public Object current;
    public Object entry;
    public String tableName;
    public Iterator iterator;
    public SyncManager source;
    public int label;
    public final SyncManager owner;

    public SyncLoopContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.iterateTables(null, null, this);
    }
}
