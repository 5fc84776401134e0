/*
 * Lets ProfileFlowCollector.emit resume after suspending. invokeSuspend stores the incoming value
 * in result, flags label, and calls emit again with a null value and this continuation.
 */
package app.stock;

import app.checkout.ProfileFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ProfileFlowCollector collector;

    public EmitContinuation(ProfileFlowCollector profileFlowCollector, Continuation continuation) {
        super(continuation);
        this.collector = profileFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
