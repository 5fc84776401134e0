/*
 * Continuation for MerchantRepository.getMerchantRequest. invokeSuspend records the resumed value
 * in result, sets label's sign bit and calls getMerchantRequest with null and itself.
 */
package app.remote;

public final class OrderLoadContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final MerchantRepository this$0;

    public OrderLoadContinuation(MerchantRepository merchantRepository, fe.c_2 continuation) {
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
