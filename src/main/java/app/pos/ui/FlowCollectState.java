/*
 * Keeps the saved progress of a suspended Collector.emit call. On resumption invokeSuspend stores
 * the resumed value in result, sets the sign bit of resumeLabel and calls emit again with a null
 * value and this object.
 */
package app.pos.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for Collector.emit
public final class FlowCollectState extends ContinuationImpl {
    public final app.flow.Collector collector;
    public app.flow.Collector pendingCollector;
    public Object result;
    public int resumeLabel;

    public FlowCollectState(app.flow.Collector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
