/*
 * Resume frame for ProfileFlow.emit: when resumed it stores the value, sets label's sign bit and
 * re-enters emit on the same flow.
 */
package app.license;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public final ProfileFlow flow;
    public Object result;
    public int label;

    public EmitContinuation(final ProfileFlow flow, final Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The OR keeps label's low bits, so only the sign bit changes.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
