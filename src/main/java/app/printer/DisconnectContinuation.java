/*
 * Continuation for PrinterManager.requestUsbPermission. Resuming stores the value, sets the sign
 * bit of labelState and re-enters requestUsbPermission on outer with two null arguments.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DisconnectContinuation extends ContinuationImpl {
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        return this.outer.requestUsbPermission(null, null, this);
    }

    public DisconnectContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
