/*
 * Keeps the state of SalesRepository.markAsPaid while it is suspended: the saleId, the
 * paymentMode and the repository itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaleCompleteContinuation extends ContinuationImpl {
    public String saleId;
    public String paymentMode;
    public SalesRepository salesRepository;

    public int label;
    public Object result;
    public final SalesRepository outer;

    public SaleCompleteContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.markAsPaid(null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
