/*
 * Holds the suspended state of DataExporter.exportProductsCsv. On resume it stores the value and
 * sets the sign bit of stateLabel before calling exportProductsCsv with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public DataExporter owner;
    public Object result;
    public final DataExporter owner2;
    public int stateLabel;

    public RetryContinuation(DataExporter dataExporter, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = dataExporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.exportProductsCsv(this);
    }
}
