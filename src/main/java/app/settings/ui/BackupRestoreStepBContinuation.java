/*
 * Resume object for SettingsViewModel.syncPrinterStatus. invokeSuspend keeps the resumed value in
 * result, sets the sign bit of label and re-enters syncPrinterStatus with itself, returning its
 * result.
 */
package app.settings.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BackupRestoreStepBContinuation extends ContinuationImpl {
    public SettingsViewModel L$0;
    public Object result;
    public int label;
    public final SettingsViewModel viewModel;

    public BackupRestoreStepBContinuation(SettingsViewModel viewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.syncPrinterStatus(this);
    }
}
