/*
 * Keeps owner, state and label across a suspension of BillingManager.awaitConnection, and calls it
 * again when resumed.
 */
package app.billing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

public final class CooldownContinuation extends ContinuationImpl {
    public BillingManager owner;
    public final BillingManager owner2;
    public CompletableDeferred<Boolean> state;
    public int label;
    public Object result;

    public CooldownContinuation(BillingManager billingManager, Continuation<Object> continuation) {
        super(continuation);
        this.owner2 = billingManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // owner2 is fixed at construction and is always the manager re-entered here, with 0L as
        // the argument.
        return this.owner2.awaitConnection(0L, this);
    }
}
