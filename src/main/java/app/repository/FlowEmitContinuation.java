/*
 * Continuation for SaleFilterCollector.emit. On resume it stores the incoming value, sets the sign
 * bit of stateLabel and calls emit again with this object.
 */
package app.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int stateLabel;
    public final SaleFilterCollector owner;

    public FlowEmitContinuation(SaleFilterCollector saleFilterCollector, Continuation continuation) {
        super(continuation);
        this.owner = saleFilterCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
