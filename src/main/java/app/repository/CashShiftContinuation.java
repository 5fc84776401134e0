/*
 * Holds the suspended state of ShiftRepository.withClosedTotals, including a CashShiftEntity
 * kept between steps. On resume it calls withClosedTotals again with itself.
 */
package app.repository;

import com.oblelin.datafleepos.data.local.entity.CashShiftEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CashShiftContinuation extends ContinuationImpl {
    public Object result;
    public int stateLabel;
    public CashShiftEntity shift;
    public final ShiftRepository owner;

    public CashShiftContinuation(ShiftRepository cashShiftRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cashShiftRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.withClosedTotals(null, this);
    }
}
