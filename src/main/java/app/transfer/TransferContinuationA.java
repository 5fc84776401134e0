/*
 * Keeps source, account, rule, amount and label across a suspension of
 * SessionExpiryMonitor.monitorSession, and calls it again when resumed.
 */
package app.transfer;

import app.model.ShopInfo;

public final class TransferContinuationA extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SessionExpiryMonitor source;
    public ShopInfo account;
    public kotlin.jvm.functions.Function1 rule;
    public long amount;
    public final SessionExpiryMonitor owner;
    public Object result;
    public int label;

    public TransferContinuationA(SessionExpiryMonitor monitor, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = monitor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The re-entry passes null arguments, so the saved fields carry the call's state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.monitorSession(null, null, this);
    }
}
