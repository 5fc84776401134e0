/*
 * Holds the suspended state of SalesRepository.createOrder. On resume it stores the value,
 * sign-marks stateLabel and calls createOrder again with this object.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DataQueryContinuation extends ContinuationImpl {
    public Object result;
    public int stateLabel;
    public final SalesRepository owner;

    public DataQueryContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner.createOrder(null, 0.0, 0.0, 0.0, null, null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
