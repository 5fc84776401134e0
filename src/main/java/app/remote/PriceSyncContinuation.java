/*
 * Continuation bound to a GlobalProductCatalog. invokeSuspend stores the resumed value, sets
 * label's sign bit and calls submitProduct on the bound catalog with nulls, 0.0 and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PriceSyncContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GlobalProductCatalog this$0;

    public PriceSyncContinuation(GlobalProductCatalog globalProductCatalog, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = globalProductCatalog;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submitProduct(null, null, null, null, 0.0d, null, this);
    }
}
