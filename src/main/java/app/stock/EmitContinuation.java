/*
 * Lets ProfileFlowCollector.emit resume after suspending. invokeSuspend stores the incoming value
 * in result, flags label, and calls emit again with a null value and this continuation.
 */
package app.stock;

import app.checkout.ProfileFlowCollector;

public final class EmitContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final ProfileFlowCollector collector;

    public EmitContinuation(ProfileFlowCollector profileFlowCollector, de.c_2 continuation) {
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
