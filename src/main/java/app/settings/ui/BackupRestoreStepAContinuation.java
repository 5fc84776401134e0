/*
 * Resume object for SettingsViewModel.loadBluetoothPrinters. invokeSuspend saves the resumed value
 * in result, marks label and calls loadBluetoothPrinters again with itself, returning that call's
 * result.
 */
package app.settings.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BackupRestoreStepAContinuation extends ContinuationImpl {
    public SettingsViewModel L$0;
    public Object result;
    public int label;
    public final SettingsViewModel viewModel;

    public BackupRestoreStepAContinuation(SettingsViewModel viewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.loadBluetoothPrinters(this);
    }
}
