/*
 * Continuation for the static PrinterManager.printBuiltIn. Resuming stores the value, sets the
 * sign bit of labelState and calls printBuiltIn again.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectRetryContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public byte[] data;
    public PrinterManager target;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Because the method is static, the manager is passed explicitly as outer, and the data
        // argument is null.
        return PrinterManager.printBuiltIn(this.outer, null, this);
    }

    public ConnectRetryContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
