/*
 * Fills the printer setup screen once from the first settings state that has settings, and starts
 * the background work that feeds those states. One loader holds every view plus two holders it
 * shares with the fragment's helpers: the printerName holder and the list of paper width options.
 * The fragment's viewReady flag stops bind from writing to the views more than once. launchLoaders
 * passes the same views on to PrinterSetupCoroutine, which runs in the caller's scope next to a
 * separate SuspendedTask.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.auth.SuspendedTask
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor list is passed unchanged to PrinterSetupCoroutine in launchLoaders, so a view
 * added here must be added in both places, in the same order.
 */
class PrinterSetupLoader(
    private val fragment: PrinterSetupFragment,
    private val printerName: Ref.ObjectRef<String?>,
    private val optionIds: MutableList<Int>,
    private val modelSpinner: Spinner,
    private val connectionLabel: TextView,
    private val kitchenSwitch: SwitchCompat,
    private val loginSwitch: SwitchCompat,
    private val enabledSwitch: SwitchCompat,
    private val autoCutSwitch: SwitchCompat,
    private val autoCutRow: TextView,
    private val openDrawerSwitch: SwitchCompat,
    private val beepSwitch: SwitchCompat,
    private val logoSwitch: SwitchCompat,
    private val headerSwitch: SwitchCompat,
    private val footerSwitch: SwitchCompat,
    private val qrSwitch: SwitchCompat,
    private val barcodeSwitch: SwitchCompat,
    private val densitySwitch: SwitchCompat,
    private val helpSwitch: SwitchCompat,
    private val helpToggle: SwitchCompat,
    private val helpRow: View,
    private val helpText: TextView,
    private val connectionGroup: RadioGroup,
    private val portSpinner: Spinner,
    private val addressLabel: TextView,
    private val hostField: EditText,
    private val portField: EditText,
    private val networkSwitch: SwitchCompat,
    private val networkRow: View,
    private val ipField: EditText,
    private val gapModeSwitch: SwitchCompat,
    private val testRow: View,
    private val saveButton: MaterialButton,
    private val testButton: MaterialButton,
    private val progressRow: View
) {
    /**
     * Fills the printer setup views from the settings state. This happens
     * only once per fragment; later emissions are ignored.
     */
    fun bind(state: SettingsUiState) {
        // A state without settings returns before viewReady is set, so an early empty emission
        // does not use up the one-time fill.
        val currentSettings = state.settings ?: return
        if (fragment.viewReady) return

        // Populate the views only for the first settings emission
        fragment.viewReady = true

        // printerName is a shared mutable holder, and the same holder goes to the coroutine
        // started in launchLoaders, so both see this connection type.
        printerName.element = currentSettings.printerConnectionType

        val paperMm = currentSettings.printerPaperWidthMm
        // optionIds maps spinner positions to paper widths. With options [58, 80] and a width of
        // 80 the index is 1; a width not in the list gives -1, and the spinner then falls back to
        // position 0.
        val modelIndex = optionIds.indexOf(paperMm)
        modelSpinner.setSelection(if (modelIndex >= 0) modelIndex else 0)

        val displayString = fragment.buildSelectedPrinterLabel(
            currentSettings.printerDisplayName,
            currentSettings.printerConnectionType
        )
        connectionLabel.setText(displayString)

        kitchenSwitch.isChecked = currentSettings.kitchenPrintEnabled
        // The gap mode switch is set by a fragment helper from the printer display name, not from
        // a settings flag.
        PrinterSetupFragment.updatePrinterSwitch(fragment, gapModeSwitch, currentSettings.printerDisplayName)
        loginSwitch.isChecked = currentSettings.autoPrintReceiptEnabled
        enabledSwitch.isChecked = currentSettings.printLogoEnabled
        autoCutSwitch.isChecked = currentSettings.printShopNameWithLogo
        // The shop-name-with-logo switch and its row show only while logo printing is on. GONE
        // hides them and also removes the space they take.
        val shopNameRowVisibility = if (currentSettings.printLogoEnabled) View.VISIBLE else View.GONE
        autoCutSwitch.visibility = shopNameRowVisibility
        autoCutRow.visibility = shopNameRowVisibility
        openDrawerSwitch.isChecked = currentSettings.printTaglineEnabled
        beepSwitch.isChecked = currentSettings.printAddressEnabled
        logoSwitch.isChecked = currentSettings.printPhoneEnabled
        headerSwitch.isChecked = currentSettings.printEmailEnabled
        footerSwitch.isChecked = currentSettings.printTaxIdEnabled
        qrSwitch.isChecked = currentSettings.printPaymentModeEnabled
        barcodeSwitch.isChecked = currentSettings.printTotalItemsEnabled
        densitySwitch.isChecked = currentSettings.printCustomerNameEnabled
        helpSwitch.isChecked = currentSettings.printPaymentQrEnabled
        // The switch label is replaced by the label of a currency profile built from the shop's
        // country and currency code.
        helpSwitch.text = CurrencyFormatter.createProfile(currentSettings.country, currentSettings.currencyCode).label
        helpToggle.isChecked = currentSettings.useSeparateKitchenPrinter
        val kitchenHelpVisibility = if (currentSettings.useSeparateKitchenPrinter) View.VISIBLE else View.GONE
        helpRow.visibility = kitchenHelpVisibility
        helpText.setText(if (currentSettings.useSeparateKitchenPrinter) R.string.kitchen_printer_help_on else R.string.kitchen_printer_help_off)

        // Any value other than "USB" or "NETWORK" selects the bluetooth radio.
        when (currentSettings.kitchenPrinterConnectionType) {
            "USB" -> connectionGroup.check(R.id.radio_kitchen_printer_usb)
            "NETWORK" -> connectionGroup.check(R.id.radio_kitchen_printer_network)
            else -> connectionGroup.check(R.id.radio_kitchen_printer_bluetooth)
        }
        // This runs after the radio check so the helper gets the id that was just selected.
        PrinterSetupFragment.updateKitchenPrinterUi(
            testRow, saveButton, testButton, progressRow,
            hostField, portField, addressLabel, fragment,
            connectionGroup.checkedRadioButtonId)

        val kpPaperMm = currentSettings.kitchenPaperWidthMm
        val kpIndex = optionIds.indexOf(kpPaperMm)
        // The kitchen paper width uses the same option list and the same fallback to position 0.
        portSpinner.setSelection(if (kpIndex >= 0) kpIndex else 0)

        val kpIp = currentSettings.kitchenNetworkIp
        val kpPort = currentSettings.kitchenNetworkPort
        var addressText = currentSettings.kitchenPrinterDisplayName
        // A blank kitchen display name is replaced. With type NETWORK and a non-blank IP, the
        // label reads "Network: <ip>:<port>". In every other case it uses the "no kitchen printer
        // selected" string.
        if (addressText.isBlank()) {
            addressText = if (currentSettings.kitchenPrinterConnectionType == "NETWORK" && kpIp != null && !kpIp.isBlank()) {
                "Network: $kpIp:$kpPort"
            } else {
                fragment.getString(R.string.no_kitchen_printer_selected)
            }
        }
        addressLabel.text = addressText
        // A null IP leaves the host field empty. The port is always written as its number text.
        hostField.setText(kpIp ?: "")
        portField.setText(kpPort.toString())

        val footer = currentSettings.receiptFooter
        // The "__DISABLED__" marker or a blank footer turns the switch off and hides its row.
        val networkEnabled = footer != "__DISABLED__" && !footer.isBlank()
        networkSwitch.isChecked = networkEnabled
        networkRow.visibility = if (networkEnabled) View.VISIBLE else View.GONE
        // The footer text goes into the field unless it is the marker; null becomes empty text.
        ipField.setText(if (footer != "__DISABLED__") footer ?: "" else "")
    }

    /**
     * Launches the settings collector and the fragment's follow-up task in
     * the given scope.
     */
    fun launchLoaders(scope: CoroutineScope) {
        // The last argument, 0, makes PrinterSetupCoroutine collect the UI state into bind.
        scope.launch { PrinterSetupCoroutine(
            fragment,
            printerName,
            optionIds,
            modelSpinner,
            connectionLabel,
            kitchenSwitch,
            loginSwitch,
            enabledSwitch,
            autoCutSwitch,
            autoCutRow,
            openDrawerSwitch,
            beepSwitch,
            logoSwitch,
            headerSwitch,
            footerSwitch,
            qrSwitch,
            barcodeSwitch,
            densitySwitch,
            helpSwitch,
            helpToggle,
            helpRow,
            helpText,
            connectionGroup,
            portSpinner,
            addressLabel,
            hostField,
            portField,
            networkSwitch,
            networkRow,
            ipField,
            gapModeSwitch,
            testRow,
            saveButton,
            testButton,
            progressRow,
            0
        ).run() }
        // This second coroutine is launched on its own, with no ordering between it and the
        // collector above.
        scope.launch(block = SuspendedTask(22, null, fragment))
    }
}
