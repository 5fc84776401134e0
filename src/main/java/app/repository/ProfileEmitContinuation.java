/*
 * Another resume frame for ProfileFlow.emit, with only result and label as state. invokeSuspend
 * records the result, sets the resume bit and hands control back to emit.
 */
package app.repository;

import app.checkout.ProfileFlow;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProfileFlow outer;

    public ProfileEmitContinuation(ProfileFlow outer, Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.emit(null, this);
    }
}
