/*
 * When back is pressed, saves the printer setup screen's current control values, then lets back
 * navigation go on. The callback is created enabled and holds every switch, input, spinner and
 * radio group, plus the pending state holder and printer list. It passes them all to the
 * fragment's saveSettings in a fixed order.
 */
package app.settings.ui

import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import kotlin.jvm.internal.Ref

class PrinterSetupBackCallback(
    val fragment: PrinterSetupFragment,
    val printPreviewSwitch: SwitchCompat,
    val autoCutSwitch: SwitchCompat,
    val paperWidthInput: EditText,
    val pendingState: Ref.ObjectRef<*>,
    val printerList: List<*>,
    val connectionSpinner: Spinner,
    val beepSwitch: SwitchCompat,
    val drawerKickSwitch: SwitchCompat,
    val headerSwitch: SwitchCompat,
    val footerSwitch: SwitchCompat,
    val qrCodeSwitch: SwitchCompat,
    val barcodeSwitch: SwitchCompat,
    val doubleHeightSwitch: SwitchCompat,
    val boldSwitch: SwitchCompat,
    val condensedSwitch: SwitchCompat,
    val reverseSwitch: SwitchCompat,
    val underlineSwitch: SwitchCompat,
    val invertSwitch: SwitchCompat,
    val sleepSwitch: SwitchCompat,
    val autoConnectSwitch: SwitchCompat,
    val alignmentGroup: RadioGroup,
    val paperSizeSpinner: Spinner,
    val headerTextInput: EditText,
    val footerTextInput: EditText,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        // The element must be a String or the cast throws; the list cast is unchecked, so it
        // cannot fail here.
        fragment.saveSettings(
            printPreviewSwitch,
            autoCutSwitch,
            paperWidthInput,
            pendingState.element as String,
            printerList as List<Int>,
            connectionSpinner,
            beepSwitch,
            drawerKickSwitch,
            headerSwitch,
            footerSwitch,
            qrCodeSwitch,
            barcodeSwitch,
            doubleHeightSwitch,
            boldSwitch,
            condensedSwitch,
            reverseSwitch,
            underlineSwitch,
            invertSwitch,
            sleepSwitch,
            autoConnectSwitch,
            alignmentGroup,
            paperSizeSpinner,
            headerTextInput,
            footerTextInput
        )
        // Disabling first keeps the re-dispatched back press from reaching this callback again,
        // which would otherwise save and re-dispatch without end.
        isEnabled = false
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
