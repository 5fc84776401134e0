/*
 * Keeps the suspended state of a MultiStageCollector emit call. On resume it saves the result and
 * calls emit again, passing itself, so emit can carry on from the saved label.
 */
package app.pos.ui;

import app.license.MultiStageCollector;
import coroutines.Continuation;
import suspending.ContinuationImpl;

public final class EmitContinuation2 extends ContinuationImpl {
    public Object result;
    public int label;
    public final MultiStageCollector flow;

    public EmitContinuation2(MultiStageCollector collector, Continuation continuation) {
        super(continuation);
        this.flow = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed before re-entering emit.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
