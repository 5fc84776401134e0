/*
 * Continuation for MerchantRepository.getMerchantRequest. invokeSuspend records the resumed value
 * in result, sets label's sign bit and calls getMerchantRequest with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OrderLoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MerchantRepository this$0;

    public OrderLoadContinuation(MerchantRepository merchantRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = merchantRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getMerchantRequest(null, this);
    }
}
