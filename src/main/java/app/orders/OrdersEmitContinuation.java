/*
 * Holds state for ProfileFlow.emit: invokeSuspend keeps the result, sets downstream's sign bit and
 * calls emit again with null and this object.
 */
package app.orders;

import app.checkout.ProfileFlow;

public final class OrdersEmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final ProfileFlow collectView;
    public int downstream;

    public OrdersEmitContinuation(ProfileFlow profileFlow, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.collectView = profileFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.downstream |= Integer.MIN_VALUE;
        return this.collectView.emit(null, this);
    }
}
