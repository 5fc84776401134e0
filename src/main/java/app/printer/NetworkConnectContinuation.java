/*
 * Continuation for PrinterSessionManager.probePrinter. Resuming keeps the value in result, sets
 * the sign bit of labelState and re-enters probePrinter on outer.
 */
package app.printer;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NetworkConnectContinuation extends ContinuationImpl {
    public Object item;
    public String name;
    public Mutex mutex;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The first argument is null on re-entry; this continuation, which holds a Mutex field, is
        // the only thing handed back.
        return this.outer.probePrinter(null, this);
    }

    public NetworkConnectContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
