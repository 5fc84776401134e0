/*
 * Continuation for PrinterSessionManager.upsertPrinterHealth. Resuming records the value, sets the
 * sign bit of labelState and re-enters upsertPrinterHealth on outer.
 */
package app.printer;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;


import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class JobSettingsContinuation extends ContinuationImpl {
    public PrinterSessionManager manager;
    public Object item;
    public Object entry;
    /**
     * The Long and Boolean fields are boxed, so each can hold null as well as a value.
     */
    public Long startedAt;
    public Long finishedAt;
    public Boolean connected;
    public Boolean healthy;
    public PrinterEndpoint config;
    public SettingsEntity settings;
    public Object result;
    public final PrinterSessionManager outer;
    public int labelState;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        // All six leading arguments are null, so on resume only this object carries state, such as
        // the config, settings, timestamps and the connected and healthy flags.
        return this.outer.upsertPrinterHealth(null, null, null, null, null, null, this);
    }

    public JobSettingsContinuation(PrinterSessionManager printerSessionManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = printerSessionManager;
    }
}
