/*
 * Keeps PurchaseRepository.savePurchase going across suspensions by holding purchase, items, lines
 * and a flag in fields between steps.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReportBuildContinuation extends ContinuationImpl {
    public Object purchase;
    public Object items;
    public Object lines;
    public boolean flag;

    public int label;
    public Object result;
    public final PurchaseRepository outer;

    public ReportBuildContinuation(PurchaseRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        Object outcome = this.outer.savePurchase(null, null, false, this);
        return outcome;
    }
}
