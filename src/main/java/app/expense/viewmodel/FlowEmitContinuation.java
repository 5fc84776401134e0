/*
 * Resumption object for ProfileFlow.emit. invokeSuspend stores the resumed value, sets the sign
 * bit of label and calls emit again with a null value and itself, returning emit's answer as is.
 */
package app.expense.viewmodel;

import app.checkout.ProfileFlow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {

    public Object value;
    public int label;
    public final ProfileFlow owner;

    public FlowEmitContinuation(ProfileFlow profileFlow, Continuation de_continuation) {
        super(de_continuation);
        this.owner = profileFlow;
    }

    @Override
    public Object invokeSuspend(Object safeResult) {
        this.value = safeResult;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
