/*
 * Continuation for PrinterManager.probeBluetooth. Resuming stores the value, sets the sign bit of
 * labelState and calls probeBluetooth on outer again.
 */
package app.printer;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReconnectContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public String address;
    public PrinterManager target;
    public Mutex lock;
    public boolean retry;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The address is null and the flag is false on re-entry; the address, lock and retry
        // values live in this object's fields.
        return this.outer.probeBluetooth(null, false, this);
    }

    public ReconnectContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
