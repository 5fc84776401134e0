/*
 * Keeps the suspended state of PurchaseRepository.generatePurchaseNumber. The prefix, number,
 * items and entity fields persist across suspensions, and each resume calls that method back with
 * this same frame.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncStepContinuation extends ContinuationImpl {
    public String prefix;
    public String number;
    public Object items;
    public Object entity;

    public int label;
    public Object result;
    public final PurchaseRepository outer;

    public SyncStepContinuation(PurchaseRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label flags this call as a resume, so the method can reuse this
        // frame.
        this.label |= Integer.MIN_VALUE;
        return this.outer.generatePurchaseNumber(this);
    }
}
