/*
 * Continuation for PrinterSessionManager.cancelPrintJob. Resuming stores the incoming value in
 * result, sets the sign bit of labelState and calls cancelPrintJob on outer again, passing this
 * continuation.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StreamWriteContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public String text;
    public Object value;
    public Object result;
    /**
     * The manager whose method is re-entered on every resume; it is fixed at construction.
     */
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        return this.outer.cancelPrintJob(null, this);
    }

    public StreamWriteContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
