/*
 * Continuation bound to a CustomerRemoteSource, with one string slot. invokeSuspend stores the
 * resumed value, ORs the sign bit into label and calls fetchCustomers with null, 0L and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation2 extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final CustomerRemoteSource this$0;

    public RefreshContinuation2(CustomerRemoteSource customerRemoteSource, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = customerRemoteSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchCustomers(null, 0L, this);
    }
}
