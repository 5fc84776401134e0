/*
 * Continuation for the static PrinterManager.writeInChunks. Resuming stores the value, sets the
 * sign bit of labelState and calls writeInChunks again with the manager passed explicitly.
 */
package app.printer;

import java.io.OutputStream;

import actions.ConnectionAction;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OutputWriteContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public OutputStream stream;
    public byte[] data;
    public ConnectionAction action;
    public int attempt;
    public long timeout;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Apart from outer and this continuation, every argument is null or 0L. The stream, data,
        // action, attempt count and timeout are carried only in this object's fields.
        return PrinterManager.writeInChunks(this.outer, null, null, 0L, null, this);
    }

    public OutputWriteContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
