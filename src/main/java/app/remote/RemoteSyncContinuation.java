/*
 * Continuation for the static AlertSortKey.sync. invokeSuspend records the resumed value, sets
 * label's sign bit and calls sync with the bound instance and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RemoteSyncContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AlertSortKey this$0;

    public RemoteSyncContinuation(AlertSortKey alertSortKey, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = alertSortKey;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AlertSortKey.sync(this.this$0, this);
    }
}
