/*
 * Continuation for PrinterSessionManager.cancelPrintJob. Resuming stores the incoming value in
 * result, sets the sign bit of labelState and calls cancelPrintJob on outer again, passing this
 * continuation.
 */
package app.printer;

import continuations.Continuation2;

public final class StreamWriteContinuation extends Continuation2 {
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

    public StreamWriteContinuation(PrinterSessionManager printerSessionManager, Continuation2 continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
