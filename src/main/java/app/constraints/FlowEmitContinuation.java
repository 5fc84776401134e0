/*
 * Resume state for ProfileFlow.emit. The resumed value lands in result and the top bit of label
 * marks the call as a resume. emit then runs again with a null value argument and this object.
 */
package app.constraints;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ProfileFlow stateFlow;

    public FlowEmitContinuation(ProfileFlow stateFlow, Continuation continuation) {
        super(continuation);
        this.stateFlow = stateFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.stateFlow.emit(null, this);
    }
}
