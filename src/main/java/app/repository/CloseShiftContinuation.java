/*
 * Resume frame for ShiftRepository.loadCurrentShift. It keeps the repository, a boxed
 * countedCash and a boxed shiftId across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CloseShiftContinuation extends ContinuationImpl {
    public ShiftRepository cashShiftRepository;
    public Double countedCash;
    /**
     * The boxed Double and Long types let these fields hold null, unlike primitive fields.
     */
    public Long shiftId;

    public int label;
    public Object result;
    public final ShiftRepository outer;

    public CloseShiftContinuation(ShiftRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.loadCurrentShift(this);
    }
}
