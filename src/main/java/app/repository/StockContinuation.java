/*
 * Holds the suspended state of ProductRepository.countProducts. On resume it stores the value and
 * sign-marks stateLabel before calling countProducts with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StockContinuation extends ContinuationImpl {
    public ProductRepository owner;
    public Object result;
    public final ProductRepository owner2;
    public int stateLabel;

    public StockContinuation(ProductRepository productRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = productRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.countProducts(this);
    }
}
