/*
 * Continuation bound to a FirestoreAccess. invokeSuspend stores the resumed value, sets label's
 * sign bit and calls markNotificationRead with nulls and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultWrapContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FirestoreAccess this$0;

    public ResultWrapContinuation(FirestoreAccess firestoreAccess, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = firestoreAccess;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object markNotificationRead = this.this$0.markNotificationRead(null, null, this);
        // The COROUTINE_SUSPENDED marker and markNotificationRead's own Result are returned as they are.
        return markNotificationRead;
    }
}
