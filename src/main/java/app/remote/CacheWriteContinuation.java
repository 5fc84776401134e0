/*
 * Continuation bound to a SupportRequestRepository. invokeSuspend records the resumed value, sets
 * the sign bit of label and calls archiveRequest with nulls, 0L and itself in the last position.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheWriteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SupportRequestRepository this$0;

    public CacheWriteContinuation(SupportRequestRepository supportRequestRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = supportRequestRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.archiveRequest(null, null, 0L, null, this);
    }
}
