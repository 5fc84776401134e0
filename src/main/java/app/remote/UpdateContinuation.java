/*
 * Continuation for CustomerLedgerRemoteSource.fetchCustomerLedger with one string slot.
 * invokeSuspend keeps the resumed value in result, sets label's top bit and calls
 * fetchCustomerLedger with null, 0L and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final CustomerLedgerRemoteSource this$0;

    public UpdateContinuation(CustomerLedgerRemoteSource customerLedgerRemoteSource, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = customerLedgerRemoteSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchCustomerLedger(null, 0L, this);
    }
}
