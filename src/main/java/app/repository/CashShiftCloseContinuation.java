/*
 * Keeps ShiftRepository.closeShift going across suspensions. The countedCash, a note, the
 * CashShiftEntity and the closedAt time stay in fields between steps.
 */
package app.repository;

import com.oblelin.datafleepos.data.local.entity.CashShiftEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CashShiftCloseContinuation extends ContinuationImpl {
    public double countedCash;
    public Object note;
    public CashShiftEntity shift;
    public long closedAt;

    public int label;
    public Object result;
    public final ShiftRepository outer;

    public CashShiftCloseContinuation(ShiftRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resume while keeping the step number in the lower bits.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.closeShift(0.0, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
