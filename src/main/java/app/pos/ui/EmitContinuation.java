/*
 * Carries the state of a suspended ProfileFlow.emit call and re-enters emit with itself when it is
 * resumed.
 */
package app.pos.ui;

import app.checkout.ProfileFlow;
import coroutineapi.ContinuationHandle;
import coroutineimpl.Continuation2;

public final class EmitContinuation extends Continuation2 {
    public final ProfileFlow collector;

    public int label;
    public Object result;

    public EmitContinuation(ProfileFlow collector, ContinuationHandle continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the resumed value, then sets label's top bit, making it negative, before emit is
        // called again with a null value and this continuation.
        this.label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
