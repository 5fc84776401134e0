/*
 * Keeps PurchaseRepository.savePurchase going across suspensions by holding purchase, items, lines
 * and a flag in fields between steps.
 */
package app.repository;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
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
        // When savePurchase finishes without suspending, its value is wrapped in zd.k; when it
        // suspends again, the marker is returned as is.
        Object outcome = this.outer.savePurchase(null, null, false, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new zd.k(outcome);
    }
}
