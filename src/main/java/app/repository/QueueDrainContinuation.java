/*
 * Resume frame for DuesRecoveryRepository.loadActiveCustomerId with no saved locals. Resuming
 * stores the result, flags label and calls loadActiveCustomerId again with this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueueDrainContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final DuesRecoveryRepository outer;

    public QueueDrainContinuation(DuesRecoveryRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.loadActiveCustomerId(this);
    }
}
