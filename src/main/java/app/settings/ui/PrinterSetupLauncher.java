/*
 * Starts a kitchen test print for the printer described by name, type, address and port. invoke
 * launches a KitchenTestPrintJob in the view model's scope, so the job survives the fragment's
 * view and is cancelled only when the view model is cleared. invoke returns at once without
 * waiting for the print.
 */
package app.settings.ui;

import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;

public final class PrinterSetupLauncher implements kotlin.jvm.functions.Function0<kotlin.Unit> {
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

    @Override // kotlin.jvm.functions.Function0
    public final kotlin.Unit invoke() {
        SettingsViewModel viewModel = this.fragment.getViewModel();
        // name holds the connection type and type the paper width, as ClickActionListener passes them.
        viewModel.testKitchenPrint(this.name, this.type, "", this.address, this.port);
        return kotlin.Unit.INSTANCE;
    }
}
