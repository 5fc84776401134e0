/*
 * Continuation for PrinterManager.openBluetoothSocket. Resuming stores the incoming value in
 * result, sets the sign bit of labelState and re-enters openBluetoothSocket on the manager with a
 * null first argument.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClosePortContinuation extends ContinuationImpl {
    public Object result;
    public final PrinterManager printer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        return this.printer.openBluetoothSocket(null, this);
    }

    public ClosePortContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.printer = printerManager;
    }
}
