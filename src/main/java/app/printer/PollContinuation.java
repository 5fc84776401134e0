/*
 * Continuation for PrinterSessionManager.syncPrinterService. Resuming stores the incoming value,
 * sets the sign bit of labelState and calls syncPrinterService on outer with this continuation as
 * its only argument.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PollContinuation extends ContinuationImpl {
    public Object source;
    public Object target;
    public Object current;
    public Object pending;
    public Object result;
    /**
     * An int counter kept here so that its value lives as long as the continuation does.
     */
    public int attempt;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        return this.outer.syncPrinterService(this);
    }

    public PollContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
