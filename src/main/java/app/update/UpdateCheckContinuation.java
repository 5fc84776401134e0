/*
 * Continuation that re-enters HostedUpdateManager.check when resumed, passing itself in as the
 * continuation.
 */
package app.update;

import app.continuations.Continuation2;
import app.coroutines.CoroutineSingletons;
import app.runtime.ResultKt;

public final class UpdateCheckContinuation extends Continuation2 {
    public final HostedUpdateManager owner;
    public int label;
    public Object result;
    public UpdateCheckContinuation(HostedUpdateManager owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        HostedUpdateManager owner = this.owner;
        this.result = obj;
        // The sign bit of label is set on every resume, before check runs.
        this.label |= Integer.MIN_VALUE;
        Object check = owner.check(0L, this);
        // A suspended marker is returned as is, and any finished result is wrapped in ResultKt.
        return check == CoroutineSingletons.COROUTINE_SUSPENDED ? check : new ResultKt(check);
    }
}
