/*
 * Continuation for PrinterSessionManager.keepPrinterAlive. Resuming stores the incoming value,
 * sets the sign bit of labelState and calls keepPrinterAlive on outer again, passing only itself.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public Object item;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The method is re-entered through outer, the manager given at construction.
        return this.outer.keepPrinterAlive(this);
    }

    public StatusContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
