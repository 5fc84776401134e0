/*
 * Continuation for ProductRepository.hasProductWithCode. On resume it stores the incoming value,
 * sets the sign bit of stateLabel and calls hasProductWithCode again.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StockSyncContinuation extends ContinuationImpl {
    public ProductRepository owner;
    public Object result;
    public String name;
    public final ProductRepository owner2;
    public int stateLabel;

    public StockSyncContinuation(ProductRepository productRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = productRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.hasProductWithCode(null, this);
    }
}
