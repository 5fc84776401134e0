/*
 * Continuation for PrinterSessionManager.reportPrinterConnection. Resuming saves the value into
 * result, sets the sign bit of labelState and re-enters reportPrinterConnection on outer, passing
 * only itself.
 */
package app.printer;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsReadContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public Object item;
    public String name;
    public Object entry;
    public Boolean enabled;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on every resume, so labelState is negative whenever the method gets
        // this continuation back from invokeSuspend.
        this.labelState |= Integer.MIN_VALUE;
        return this.outer.reportPrinterConnection(this);
    }

    public SettingsReadContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
