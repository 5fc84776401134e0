/*
 * Keeps source and label across a suspension of SessionManager.clearSession, and calls it again
 * when resumed.
 */
package app.transfer;

public final class TransferContinuationC extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final SessionManager owner;
    public SessionManager source;
    public Object result;
    public int label;

    public TransferContinuationC(SessionManager sessionManager, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = sessionManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label is set before the call returns into clearSession.
        this.label |= Integer.MIN_VALUE;
        return this.owner.clearSession(this);
    }
}
