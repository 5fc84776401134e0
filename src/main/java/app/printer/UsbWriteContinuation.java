/*
 * Continuation for PrinterManager.writeUsbBulk. Resuming stores the value, sets the sign bit of
 * labelState and re-enters writeUsbBulk on outer.
 */
package app.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UsbWriteContinuation extends ContinuationImpl {
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint endpoint;
    public byte[] data;
    public int attempt;
    public long timeout;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The four object arguments are null and the long is 0L. The connection, interface,
        // endpoint, data, attempt count and timeout reach the resumed call only through this
        // continuation's fields.
        return this.outer.writeUsbBulk(null, null, null, null, 0L, this);
    }

    public UsbWriteContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
