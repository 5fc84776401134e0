/*
 * Keeps source, account and label across a suspension of SessionManager.setSession, and calls it
 * again when resumed.
 */
package app.transfer;

import app.model.ShopInfo;

public final class TransferContinuationB extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SessionManager source;
    public ShopInfo account;
    public final SessionManager owner;
    public Object result;
    public int label;

    public TransferContinuationB(SessionManager sessionManager, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // setSession is re-entered with a null argument, so its state comes from the fields above.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setSession(null, this);
    }
}
