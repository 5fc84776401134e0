/*
 * Holds the suspended state of CashShiftRepository.openShift. On resume it stores the incoming
 * value in payload, sign-marks stateLabel and calls openShift again.
 */
package app.repository;

import app.model.ShopInfo;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportContinuation extends ContinuationImpl {
    public double amount;
    public Object result;
    public Object payload;
    public ShopInfo file;
    public final CashShiftRepository owner;
    public int stateLabel;

    public ExportContinuation(CashShiftRepository cashShiftRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cashShiftRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value goes into payload. The result field is left as it was.
        this.payload = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner.openShift(0.0, this);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A suspended marker passes back unchanged. Anything else is boxed as a kotlin.Result.
        if (obj2 == coroutineSingletons) {
            return obj2;
        }
        return new Result(obj2);
    }
}
