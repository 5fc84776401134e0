/*
 * Runs one of two printer-setup actions from a settings screen: auto-detecting printers through
 * the fragment's view model, or refreshing the printer list from the view. Both paths receive the
 * same widgets and the shared errorRef, so results and failures can be reflected in the status
 * text, printer spinner and enable switch.
 */
package app.settings.ui

import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Mode 0 starts printer auto-detection in the view model's scope; any other mode
 * launches its work in the view's lifecycle scope.
 */
internal class PrinterSetupAction private constructor(
    private val mode: Int,
    private val fragment: PrinterSetupFragment,
    private val errorRef: Ref.ObjectRef<Any?>,
    private val statusView: TextView,
    private val printerSpinner: Spinner,
    private val printerTypes: List<Any?>,
    private val enableSwitch: SwitchCompat,
) : () -> Unit {

    /**
     * Parameters in this order select mode 1, the refresh path; only the parameter order
     * distinguishes this constructor from the next one.
     */
    constructor(
        fragment: PrinterSetupFragment,
        errorRef: Ref.ObjectRef<Any?>,
        statusView: TextView,
        printerSpinner: Spinner,
        printerTypes: List<Any?>,
        enableSwitch: SwitchCompat,
    ) : this(1, fragment, errorRef, statusView, printerSpinner, printerTypes, enableSwitch)

    /**
     * Parameters in this order select mode 0, auto-detection.
     */
    constructor(
        fragment: PrinterSetupFragment,
        errorRef: Ref.ObjectRef<Any?>,
        printerTypes: List<Any?>,
        printerSpinner: Spinner,
        statusView: TextView,
        enableSwitch: SwitchCompat,
    ) : this(0, fragment, errorRef, statusView, printerSpinner, printerTypes, enableSwitch)

    override fun invoke() {
        when (mode) {
            0 -> {
                Toast.makeText(fragment.requireContext(), R.string.auto_detecting, Toast.LENGTH_SHORT).show()
                val viewModel = fragment.viewModel
                val onDetected = PrinterDetectionCallback(fragment, errorRef, printerTypes, printerSpinner, statusView, enableSwitch, 0)
                // Launched in viewModelScope, detection keeps running if the fragment's view is
                // destroyed and is cancelled only when the view model is cleared.
                viewModel.viewModelScope.launch { viewModel.detectPrinters(onDetected) }
            }
            else -> {
                // The refresh is tied to the view's lifecycle and is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    refreshPrinters(fragment, errorRef, statusView, printerSpinner, printerTypes, enableSwitch)
                }
            }
        }
    }
}
