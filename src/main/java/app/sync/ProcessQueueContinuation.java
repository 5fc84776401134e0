/*
 * Resume state for SyncManager.processSyncQueue. The item collection, the current SyncQueueEntity
 * and its id, a pending value, the current element and a source manager are kept here across each
 * suspension. invokeSuspend saves the resumed value to result, sets label's top bit and calls
 * processSyncQueue with two nulls and itself.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Collection;

public final class ProcessQueueContinuation extends ContinuationImpl {
    public Collection items;
    public Object pending;
    public String id;
    public SyncQueueEntity entry;
    public Object result;
    public SyncManager source;
    public int label;
    public Object current;
    public final SyncManager owner;

    public ProcessQueueContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.processSyncQueue(null, null, this);
    }
}
