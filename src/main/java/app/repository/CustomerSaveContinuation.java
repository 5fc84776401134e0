/*
 * Resume frame for SalesRepository.getSaleById. It keeps a SalesRepository reference and the phone
 * across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerSaveContinuation extends ContinuationImpl {
    public SalesRepository salesRepository;
    public String phone;

    public int label;
    public Object result;
    public final SalesRepository outer;

    public CustomerSaveContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The raw return of getSaleById, including the suspension marker, goes straight to the
        // caller.
        return this.outer.getSaleById(null, this);
    }
}
