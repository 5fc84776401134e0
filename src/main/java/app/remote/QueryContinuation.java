/*
 * Continuation for FirebaseReadinessChecker.awaitFirebaseReady. invokeSuspend records the resumed
 * value in result, sets label's sign bit and calls awaitFirebaseReady with itself as the only
 * argument.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FirebaseReadinessChecker this$0;

    public QueryContinuation(FirebaseReadinessChecker firebaseReadinessChecker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = firebaseReadinessChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitFirebaseReady(this);
    }
}
