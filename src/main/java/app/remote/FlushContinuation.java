/*
 * Continuation bound to a SupportRequestRepository. invokeSuspend saves the resumed value in
 * result, ORs Integer.MIN_VALUE into label and calls submitRequest with five nulls and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlushContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SupportRequestRepository this$0;

    public FlushContinuation(SupportRequestRepository supportRequestRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = supportRequestRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submitRequest(null, null, null, null, null, this);
    }
}
