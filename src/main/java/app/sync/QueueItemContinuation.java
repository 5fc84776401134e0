/*
 * Resume state for SyncManager.handleItemFailure, keeping the caught Exception, the
 * SyncQueueEntity, the operation, a key and a source manager across suspensions. invokeSuspend
 * stores the resumed value and sets label's top bit. It then calls handleItemFailure with four
 * nulls and itself.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueueItemContinuation extends ContinuationImpl {
    public Exception error;
    public SyncQueueEntity item;
    public String operation;
    public String key;
    public Object result;
    public SyncManager source;
    public int label;
    public final SyncManager owner;

    public QueueItemContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleItemFailure(null, null, null, null, this);
    }
}
