/*
 * Resume state for the static ConstraintTrackingHelper.runConstraintCheck. It keeps no owner, only
 * result and label, and re-enters the method with null for both ordinary arguments.
 */
package app.constraints;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowDelegateContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public FlowDelegateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingHelper.runConstraintCheck(null, null, this);
    }
}
