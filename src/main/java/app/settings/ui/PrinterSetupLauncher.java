/*
 * Starts a kitchen test print for the printer described by name, type, address and port. invoke
 * launches a KitchenTestPrintJob in the view model's scope, so the job survives the fragment's
 * view and is cancelled only when the view model is cleared. invoke returns at once without
 * waiting for the print.
 */
package app.settings.ui;

import androidx.lifecycle.ViewModelKt;

import app.actions.ActionCallback;
import app.coroutines.CoroutineLauncher;
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;

public final class PrinterSetupLauncher implements ActionCallback {
    public final String address;
    public final PrinterSetupFragment fragment;
    public final String name;
    public final int port;
    public final int type;

    public PrinterSetupLauncher(PrinterSetupFragment printerSetupFragment, String str, int i, String str2, int i2) {
        this.fragment = printerSetupFragment;
        this.name = str;
        this.type = i;
        this.address = str2;
        this.port = i2;
    }

    @Override // app.actions.ActionCallback
    public final Object invoke() {
        SettingsViewModel viewModel = this.fragment.getViewModel();
        // The job takes name, address, port and then type, unlike this class's constructor order,
        // so these arguments must stay in this order.
        CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), null, null, new KitchenTestPrintJob(viewModel, this.name, this.address, this.port, this.type, null), 3);
        return zd.x_2.a;
    }
}
