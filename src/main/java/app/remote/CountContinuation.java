/*
 * Continuation for ProductRemoteSource.fetchProducts with one string slot. invokeSuspend keeps the
 * resumed value, sets label's sign bit and calls fetchProducts with null, 0L and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CountContinuation extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final ProductRemoteSource this$0;

    public CountContinuation(ProductRemoteSource productRemoteSource, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = productRemoteSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchProducts(null, 0L, this);
    }
}
