/*
 * Searches for printers over Bluetooth or USB and lets the user pick one. On an empty result it
 * shows a short toast and stops. Otherwise it opens the fragment's printer picker with the found
 * list and a PrinterSetupHandler built from the same views and shared reference. The handler gets
 * case 1 for Bluetooth and case 2 for USB, and that case is the only thing the two paths pass to
 * it differently.
 */
package app.settings.ui

import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import kotlin.jvm.internal.Ref

/** Looks for printers and offers a picker; [variant] 0 searches Bluetooth, otherwise USB. */
class PrinterDiscoveryCoroutine(
    private val fragment: PrinterSetupFragment,
    private val ref: Ref.ObjectRef<*>,
    private val statusView: TextView,
    private val printerSpinner: Spinner,
    private val printers: List<*>,
    private val toggle: SwitchCompat,
    private val variant: Int
) {
    suspend fun run() {
        when (this.variant) {
            0 -> {
                // The Bluetooth list comes from the view model, while the USB list comes straight
                // from its printer manager.
                val list = fragment.viewModel.loadBluetoothPrinters()
                // The message needs the fragment's context, so run must execute while the fragment
                // is attached or requireContext throws.
                if (list.isEmpty()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.no_bluetooth_printers_found,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Case 1 tells the handler that the chosen printer came from the Bluetooth
                    // search.
                    PrinterSetupFragment.showPrinterPicker(
                        fragment,
                        list,
                        PrinterSetupHandler(
                            fragment,
                            ref,
                            statusView,
                            printerSpinner,
                            printers,
                            toggle,
                            1
                        )
                    )
                }
            }
            else -> {
                // Nothing is cached between runs, so a new search happens each time run is called.
                val list = fragment.viewModel.printerManager.discoverUsbPrinters()
                // An empty USB result shows the matching message, and no picker is opened.
                if (list.isEmpty()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.no_usb_printers_found,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Case 2 marks the choice as coming from the USB search; everything else
                    // passed to the handler is the same as in the Bluetooth branch.
                    PrinterSetupFragment.showPrinterPicker(
                        fragment,
                        list,
                        PrinterSetupHandler(
                            fragment,
                            ref,
                            statusView,
                            printerSpinner,
                            printers,
                            toggle,
                            2
                        )
                    )
                }
            }
        }
    }
}
