/*
 * Resume state for SyncQueueWorker.doWork. Besides the final owner, it has a mutable worker field
 * plus result and label. invokeSuspend saves the resumed value, flags label and calls doWork on
 * owner with itself.
 */
package app.sync;

import com.oblelin.datafleepos.sync.SyncQueueWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncQueueContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SyncQueueWorker worker;
    public final SyncQueueWorker owner;

    public SyncQueueContinuation(SyncQueueWorker syncQueueWorker, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncQueueWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.doWork(this);
    }
}
