/*
 * Continuation for the static GlobalProductCatalog.fetchMasterProduct. invokeSuspend keeps the
 * resumed value in result, sets the sign bit of label and calls fetchMasterProduct with the bound
 * catalog, null and itself.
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
        return GlobalProductCatalog.fetchMasterProduct(this.this$0, null, this);
    }
}
