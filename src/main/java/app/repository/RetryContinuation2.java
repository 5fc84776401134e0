/*
 * Resume frame for DuesRecoveryRepository.loadRecoveredAmount. It keeps the repository and a long
 * timestamp in fields across the suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation2 extends ContinuationImpl {
    public DuesRecoveryRepository recoveryRepository;
    public long timestamp;

    public int label;
    public Object result;
    public final DuesRecoveryRepository outer;

    public RetryContinuation2(DuesRecoveryRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return this.outer.loadRecoveredAmount(0L, this);
    }
}
