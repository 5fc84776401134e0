/*
 * Keeps the state of SalesRepository.markSalePaid while it is suspended: the saleId, the
 * paymentMode and the repository itself.
 */
package app.repository;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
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
        Object outcome = this.outer.markSalePaid(null, null, this);
        // The result is compared by reference to CoroutineSingletons.COROUTINE_SUSPENDED; anything
        // else is a finished value and is wrapped in zd.k.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
