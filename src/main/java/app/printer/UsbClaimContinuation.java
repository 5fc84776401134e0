/*
 * Continuation for PrinterManager.probeUsb. Resuming records the value in result, sets the sign
 * bit of labelState and re-enters probeUsb on outer.
 */
package app.printer;

import android.hardware.usb.UsbInterface;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UsbClaimContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public PrinterManager target;
    public Object item;
    public Object entry;
    public UsbInterface usbInterface;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Both leading arguments are null, so the UsbInterface and the other fields here carry the
        // state back into the call.
        return this.outer.probeUsb(null, null, this);
    }

    public UsbClaimContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
