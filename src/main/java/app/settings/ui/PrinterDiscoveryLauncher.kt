/*
 * Lists printers of one connection type and then either reports an empty result with a short toast
 * or hands the list to the fragment's picker. The picker's handler receives the same status view,
 * mode group, spinner and printer options, along with the kind used for loading, so the choice is
 * applied for that same connection type.
 */
package app.settings.ui

import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope

/**
 * Loads Bluetooth printers (kind 0) or USB printers (kind 1) and shows a picker for them.
 */
class PrinterDiscoveryLauncher(
    private val fragment: PrinterSetupFragment,
    private val statusView: TextView,
    private val modeGroup: RadioGroup,
    private val printerSpinner: Spinner,
    private val printers: List<*>,
    private val continuation: Any?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = launch()

    /**
     * Must be called from a coroutine, and requireContext throws if the fragment is detached by
     * the time loading finishes.
     */
    suspend fun launch() {
        val viewModel = fragment.viewModel
        if (kind == 0) {
            val devices = viewModel.loadBluetoothPrinters()
            if (devices.isEmpty()) {
                Toast.makeText(fragment.requireContext(), R.string.no_bluetooth_printers_found, Toast.LENGTH_SHORT).show()
            } else {
                fragment.showPrinterPicker(devices, PrinterSelectionHandler(fragment, statusView, modeGroup, printerSpinner, printers, 0)::invoke)
            }
        } else {
            // Any kind other than 0 takes this USB path.
            val devices = viewModel.findUsbPrinters()
            if (devices.isEmpty()) {
                Toast.makeText(fragment.requireContext(), R.string.no_usb_printers_found, Toast.LENGTH_SHORT).show()
            } else {
                fragment.showPrinterPicker(devices, PrinterSelectionHandler(fragment, statusView, modeGroup, printerSpinner, printers, 1)::invoke)
            }
        }
    }
}
