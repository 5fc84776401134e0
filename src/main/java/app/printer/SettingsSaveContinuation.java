/*
 * Continuation for PrinterSessionManager.recordPrintOutcome. Resuming stores the incoming value,
 * sets the sign bit of labelState and calls recordPrintOutcome on outer again.
 */
package app.printer;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsSaveContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public String name;
    public Object item;
    public SettingsEntity settings;
    public PrintResult outcome;
    public String message;
    public int count;
    public Object result;
    public long timestamp;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Every argument except the continuation is null or 0, so on resume the arguments carry no
        // data; only this object does, including the outcome, message, count and timestamp fields.
        return this.outer.recordPrintOutcome(null, null, null, null, 0, null, this);
    }

    public SettingsSaveContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
