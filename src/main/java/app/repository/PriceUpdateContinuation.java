/*
 * Resume frame for DuesRecoveryRepository.recordReminder. The repository, customerId, double
 * amount and long timestamp stay in fields while the method is suspended, and a resume re-enters
 * recordReminder with this frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PriceUpdateContinuation extends ContinuationImpl {
    public DuesRecoveryRepository recoveryRepository;
    public String customerId;
    public double amount;
    public long timestamp;

    public int label;
    public Object result;
    public final DuesRecoveryRepository outer;

    public PriceUpdateContinuation(DuesRecoveryRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.recordReminder(null, 0.0, 0L, this);
    }
}
