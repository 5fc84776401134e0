/*
 * Holds the suspended state of MultiStageCollector.emit. It stores the resumed result and
 * re-enters emit with this object as its frame.
 */
package app.customers;

import app.license.MultiStageCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class StatsContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final MultiStageCollector collector;

    public StatsContinuation(MultiStageCollector completionStrategy, Continuation continuation) {
        super(continuation);
        this.collector = completionStrategy;
    }

    @Override
    public final Object invokeSuspend(Object resultObj) {
        result = resultObj;
        // Marks the call as a resumption of the suspended frame.
        state |= Integer.MIN_VALUE;
        // The null value is ignored on resumption. emit recognises the flagged state and continues
        // from where it suspended.
        return this.collector.emit(null, this);
    }
}
