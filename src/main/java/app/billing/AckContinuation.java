/*
 * Holds the reason and label across a suspension of BillingManager.hasActivePurchase, and calls it
 * again with a null argument when resumed.
 */
package app.billing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AckContinuation extends ContinuationImpl {
    public String reason;
    public final BillingManager owner;
    public Object result;
    public int label;

    public AckContinuation(BillingManager billingManager, Continuation<Object> continuation) {
        super(continuation);
        this.owner = billingManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is stored first so the re-entered call can read it from result.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.hasActivePurchase(null, this);
    }
}
