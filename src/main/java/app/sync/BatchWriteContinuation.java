/*
 * Resume state for SyncManager.commitBatch, keeping the WriteBatch across the suspension.
 * invokeSuspend stores the resumed value, flags the resume in label's top bit and calls
 * commitBatch with two nulls and itself.
 */
package app.sync;

import com.google.firebase.firestore.WriteBatch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchWriteContinuation extends ContinuationImpl {
    public WriteBatch batch;
    public Object result;
    public int label;
    public final SyncManager owner;

    public BatchWriteContinuation(SyncManager syncManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.commitBatch(null, null, this);
    }
}
