/*
 * Suspension frame for SalesRepository.getProductLabels with no saved locals of its own. On resume
 * it stores the incoming result, marks label and calls getProductLabels again with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaleStepContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SalesRepository outer;

    public SaleStepContinuation(SalesRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.getProductLabels(null, null, this);
    }
}
