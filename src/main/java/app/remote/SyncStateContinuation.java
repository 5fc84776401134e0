/*
 * Continuation for GlobalProductCatalog.fetchMasterProduct. invokeSuspend keeps the
 * resumed value in result, sets the sign bit of label and calls fetchMasterProduct on the bound
 * catalog with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncStateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GlobalProductCatalog this$0;

    public SyncStateContinuation(GlobalProductCatalog globalProductCatalog, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = globalProductCatalog;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchMasterProduct(null, this);
    }
}
