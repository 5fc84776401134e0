/*
 * Continuation bound to a TelemetryRepository. invokeSuspend stores the resumed value, sets the
 * sign bit of label and calls updateTelemetryTimestamp with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandlerContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TelemetryRepository this$0;

    public HandlerContinuation(TelemetryRepository telemetryRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = telemetryRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateTelemetryTimestamp(null, this);
    }
}
