/*
 * Continuation for PrinterSessionManager.monitorPrinterAvailability. Resuming keeps the incoming
 * value in result, sets the sign bit of labelState and re-enters monitorPrinterAvailability on
 * outer with this continuation.
 */
package app.printer;

import app.model.PrinterConfig;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiptContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public PrinterConfig config;
    public Object item;
    public Object entry;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // No other argument is passed, so everything the resumed call sees comes through this
        // object.
        return this.outer.monitorPrinterAvailability(this);
    }

    public ReceiptContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
