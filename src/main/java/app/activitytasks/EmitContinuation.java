/*
 * Continuation object that lets ProfileFlow.emit resume: it keeps the delivered result and
 * re-enters emit with itself.
 */
package app.activitytasks;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProfileFlow flow;

    public EmitContinuation(ProfileFlow ladderStepEmitter, Continuation<Object> continuation) {
        super(continuation);
        this.flow = ladderStepEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks the call as a resumption of emit, not a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
