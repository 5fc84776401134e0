/*
 * Continuation for ProductRemoteSource.saveProduct. invokeSuspend records the resumed value, sets
 * the sign bit of label and calls saveProduct with nulls, false and itself as the last argument.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ProductRemoteSource this$0;

    public ReadContinuation(ProductRemoteSource productRemoteSource, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = productRemoteSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveProduct(null, null, false, null, this);
    }
}
