/*
 * Resume state for SyncManager.retryQueueItem, with the same saved fields as
 * QueueItemContinuation: error, item, operation, key and source. invokeSuspend records the resumed
 * value, flags the resume in label and re-enters retryQueueItem with three null arguments.
 */
package app.sync;

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueueItemRetryContinuation extends ContinuationImpl {
    public Exception error;
    public SyncQueueEntity item;
    public String operation;
    public String key;
    public Object result;
    public int label;
    public SyncManager source;
    public final SyncManager owner;

    public QueueItemRetryContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.retryQueueItem(null, null, null, this);
    }
}
