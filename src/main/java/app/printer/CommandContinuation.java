/*
 * Continuation for the static PrinterManager.openBuiltInPort. Resuming stores the incoming value,
 * sets the sign bit of labelState and calls openBuiltInPort again.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CommandContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public Object result;
    public final PrinterManager printer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The manager is passed explicitly because the method is static; this continuation is its
        // only other argument.
        return PrinterManager.openBuiltInPort(this.printer, this);
    }

    public CommandContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.printer = printerManager;
    }
}
