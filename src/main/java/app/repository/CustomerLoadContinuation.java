/*
 * Suspension frame for SalesRepository.getSaleItems. It saves a SalesRepository reference and the
 * customerId across the wait.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerLoadContinuation extends ContinuationImpl {
    public SalesRepository salesRepository;
    public String customerId;

    public int label;
    public Object result;
    public final SalesRepository outer;

    public CustomerLoadContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume, and the step number sits in the remaining bits of label.
        this.label |= Integer.MIN_VALUE;
        return this.outer.getSaleItems(null, this);
    }
}
