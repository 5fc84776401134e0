/*
 * Resume state for ProfileFlow.emit, with the same shape as FlowEmitContinuation. The resumed
 * value goes to result, label gains its top bit, and emit is called again with a null value and
 * this object.
 */
package app.sync;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ProfileFlow stateFlow;

    public EmitContinuation(ProfileFlow stateFlow, Continuation continuation) {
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
