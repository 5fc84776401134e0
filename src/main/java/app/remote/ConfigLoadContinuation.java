/*
 * Continuation for ProductRemoteSource.fetchProduct with one string slot. invokeSuspend saves the
 * resumed value in result, sets label's top bit and calls fetchProduct with two nulls and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigLoadContinuation extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final ProductRemoteSource this$0;

    public ConfigLoadContinuation(ProductRemoteSource productRemoteSource, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = productRemoteSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchProduct(null, null, this);
    }
}
