/*
 * Holds the suspended state of ShiftRepository.openShift. On resume it stores the incoming
 * value in payload, sign-marks stateLabel and calls openShift again.
 */
package app.repository;

import app.model.ShopInfo;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportContinuation extends ContinuationImpl {
    public double amount;
    public Object result;
    public Object payload;
    public ShopInfo file;
    public final ShiftRepository owner;
    public int stateLabel;

    public ExportContinuation(ShiftRepository cashShiftRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cashShiftRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value goes into payload. The result field is left as it was.
        this.payload = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        Object obj2 = this.owner.openShift(0.0, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return obj2;
    }
}
