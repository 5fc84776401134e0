/*
 * Resume frame for SalesRepository.getCurrentSale. It carries a SalesRepository reference across
 * the suspension and re-enters getCurrentSale with itself when resumed.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerStepContinuation extends ContinuationImpl {
    public SalesRepository salesRepository;

    public int label;
    public Object result;
    public final SalesRepository outer;

    public CustomerStepContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label records that this is a resume rather than a first call.
        this.label |= Integer.MIN_VALUE;
        return this.outer.getCurrentSale(this);
    }
}
