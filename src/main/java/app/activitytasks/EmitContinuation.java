/*
 * Continuation object that lets ProfileFlow.emit resume: it keeps the delivered result and
 * re-enters emit with itself.
 */
package app.activitytasks;

import app.checkout.ProfileFlow;

public final class EmitContinuation extends fe.c_2 {
    public int label;
    public Object result;
    public final ProfileFlow flow;

    public EmitContinuation(ProfileFlow ladderStepEmitter, de.c_2 continuation) {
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
