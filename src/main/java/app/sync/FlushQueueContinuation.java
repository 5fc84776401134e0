/*
 * Resume state for the static SyncManager.flushQueue, which takes owner explicitly, keeping the
 * shop id and a source manager. invokeSuspend saves the resumed value, flags label and re-enters
 * with null.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlushQueueContinuation extends ContinuationImpl {
    public Object result;
    public String shopId;
    public int label;
    public SyncManager source;
    public final SyncManager owner;

    public FlushQueueContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SyncManager.flushQueue(this.owner, null, this);
    }
}
