/*
 * Applies a printer picked from a device list to the kitchen printer section of the printer setup
 * screen. The chosen PrinterDeviceOption goes to the view model, and its name is shown in the
 * label. The matching connection radio button is then checked, and the spinner, the name and the
 * printer list go to selectPaperWidthForName. Variant 0 checks the Bluetooth button and any other
 * variant checks the USB one; the steps are otherwise identical.
 */
package app.settings.ui;

import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import app.printer.PrinterDeviceOption;
import app.text.StringUtils;
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment;
import com.oblelin.pos.R;

import java.util.List;

public final class PrinterSelectionHandler implements Function1 {
    public final int variant;
    public final PrinterSetupFragment fragment;
    public final TextView label;
    public final RadioGroup radioGroup;
    public final Spinner printerSpinner;
    public final List printers;

    public PrinterSelectionHandler(PrinterSetupFragment printerSetupFragment, TextView textView, RadioGroup radioGroup, Spinner spinner, List list, int i) {
        this.variant = i;
        this.fragment = printerSetupFragment;
        this.label = textView;
        this.radioGroup = radioGroup;
        this.printerSpinner = spinner;
        this.printers = list;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // The object passed to invoke must be a PrinterDeviceOption; anything else fails
                // this cast with ClassCastException.
                PrinterDeviceOption device = (PrinterDeviceOption) obj;
                PrinterSetupFragment printerSetupFragment = this.fragment;
                printerSetupFragment.getViewModel().applyPrinterOption(device);
                String name = device.getDisplayName();
                // A name for which isBlank is true is replaced by the fixed text Selected Kitchen
                // Printer, so the label does not show an empty name.
                String it = !StringUtils.isBlank(name) ? name : null;
                if (it == null) {
                    it = "Selected Kitchen Printer";
                }
                this.label.setText(it);
                this.radioGroup.check(R.id.radio_kitchen_printer_bluetooth);
                // The raw display name, not the fallback text, is passed on, so a blank name
                // reaches selectPaperWidthForName unchanged.
                printerSetupFragment.selectPaperWidthForName(name, this.printerSpinner, this.printers);
                return kotlin.Unit.INSTANCE;
            default:
                PrinterDeviceOption device2 = (PrinterDeviceOption) obj;
                PrinterSetupFragment printerSetupFragment2 = this.fragment;
                printerSetupFragment2.getViewModel().applyPrinterOption(device2);
                String name2 = device2.getDisplayName();
                String it2 = !StringUtils.isBlank(name2) ? name2 : null;
                if (it2 == null) {
                    it2 = "Selected Kitchen Printer";
                }
                this.label.setText(it2);
                // Only this radio button differs from variant 0: the USB option is checked here
                // instead of Bluetooth.
                this.radioGroup.check(R.id.radio_kitchen_printer_usb);
                printerSetupFragment2.selectPaperWidthForName(name2, this.printerSpinner, this.printers);
                return kotlin.Unit.INSTANCE;
        }
    }
}
