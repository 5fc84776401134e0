/*
 * Continuation for PrinterManager.printBluetooth. Resuming records the value, sets the sign bit of
 * labelState and re-enters printBluetooth on outer.
 */
package app.printer;

import android.bluetooth.BluetoothSocket;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BluetoothConnectContinuation extends ContinuationImpl {
    public PrinterManager manager;
    public String address;
    public byte[] data;
    public String name;
    public PrinterManager target;
    public Mutex lock;
    public BluetoothSocket socket;
    public Object result;
    public final PrinterManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // The three leading arguments are null, so the address, data bytes, lock handle and socket
        // reach the resumed call only through this object's fields.
        return this.outer.printBluetooth(null, null, null, this);
    }

    public BluetoothConnectContinuation(PrinterManager printerManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerManager;
    }
}
