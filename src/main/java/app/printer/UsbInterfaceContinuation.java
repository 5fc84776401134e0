/*
 * Continuation for PrinterManager.printUsb. Resuming records the incoming value in result, sets
 * the sign bit of labelState and re-enters printUsb on outer.
 */
package app.printer;

import android.hardware.usb.UsbInterface;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UsbInterfaceContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public String name;
    public Object item;
    public PrinterManager target;
    public Object entry;
    public Object handle;
    public UsbInterface usbInterface;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Four null arguments precede the continuation, so the UsbInterface and handle fields here
        // are what carry state across the resume.
        return this.outer.printUsb(null, null, null, null, this);
    }

    public UsbInterfaceContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
