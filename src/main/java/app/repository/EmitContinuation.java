/*
 * Suspension frame for ProfileFlow.emit. It holds no fields beyond the resumed result and the
 * label, and invokeSuspend hands control back to emit.
 */
package app.repository;

import app.checkout.ProfileFlow;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProfileFlow outer;

    public EmitContinuation(ProfileFlow outer, Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-entering emit with this frame continues the same emission step.
        return this.outer.emit(null, this);
    }
}
