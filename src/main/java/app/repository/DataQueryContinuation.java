/*
 * Holds the suspended state of SalesRepository.createOrder. On resume it stores the value,
 * sign-marks stateLabel and calls createOrder again with this object.
 */
package app.repository;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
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
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A suspended marker is returned as is. Any finished value is wrapped in a kotlin.Result
        // for the caller.
        if (obj2 == coroutineSingletons) {
            return obj2;
        }
        return new Result(obj2);
    }
}
