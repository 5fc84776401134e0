/*
 * Resume frame for DuesRecoveryRepository.recoverReminderAmount, shaped like the recordReminder
 * frame. The repository, customerId, amount and timestamp persist across suspension.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PriceLoadContinuation extends ContinuationImpl {
    public DuesRecoveryRepository recoveryRepository;
    public String customerId;
    public double amount;
    public long timestamp;

    public int label;
    public Object result;
    public final DuesRecoveryRepository outer;

    public PriceLoadContinuation(DuesRecoveryRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks a resume before calling recoverReminderAmount with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.outer.recoverReminderAmount(null, 0.0, 0L, this);
    }
}
