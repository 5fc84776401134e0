/*
 * Continuation for PrinterSessionManager.printReceipt. Resuming records the value in result, sets
 * the sign bit of labelState and re-enters printReceipt on outer.
 */
package app.printer;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeviceConnectContinuation extends ContinuationImpl {
    public Object item;
    public String name;
    public String address;
    public PrintTarget target;
    public Mutex mutex;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The three leading arguments are null; on resume the call's state travels only in this
        // continuation, whose fields include a target and a Mutex.
        return this.outer.printReceipt(null, null, null, this);
    }

    public DeviceConnectContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
