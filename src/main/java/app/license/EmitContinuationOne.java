/*
 * Resume frame for MultiStageCollector.emit: when resumed it stores the value, sets label's sign
 * bit and re-enters emit on the same collector.
 */
package app.license;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuationOne extends ContinuationImpl {
    public final MultiStageCollector collector;
    public Object result;
    public int label;

    public EmitContinuationOne(final MultiStageCollector collector, final Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The OR keeps label's low bits, so only the sign bit changes.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
