/*
 * Holds the suspended state of DataExporter.exportGstReport, including optional start and end
 * times. On resume it calls exportGstReport again. IOException from that call propagates.
 */
package app.repository;

import java.io.IOException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileReadContinuation extends ContinuationImpl {
    public Object result;
    public Object first;
    public DataExporter reader;
    public Object second;
    public Long start;
    public Long end;
    public int stateLabel;
    public final DataExporter owner;

    public FileReadContinuation(DataExporter dataExporter, ContinuationImpl continuation) {
        super(continuation);
        this.owner = dataExporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.exportGstReport(null, null, this);
    }
}
