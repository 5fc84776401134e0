/*
 * Copies a settings record with receipt-content flags and bill-printer connection details read
 * from a printer settings form. Each widget, and the shared profileRef, is read only when the
 * mapper is invoked, so the values saved are those current at that moment.
 */
package app.settings.ui

import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import app.util.inputText
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import kotlin.jvm.internal.Ref

/**
 * typeCodes maps spinner positions to paper widths for both the paper-type spinner and the bill
 * printer spinner.
 */
internal class KitchenPrinterSettingsMapper(
    private val profileRef: Ref.ObjectRef<String?>,
    private val typeCodes: List<Int?>,
    private val typeSpinner: Spinner,
    private val autoPrintSwitch: SwitchCompat,
    private val autoCutSwitch: SwitchCompat,
    private val openDrawerSwitch: SwitchCompat,
    private val beepSwitch: SwitchCompat,
    private val logoSwitch: SwitchCompat,
    private val taglineSwitch: SwitchCompat,
    private val phoneSwitch: SwitchCompat,
    private val emailSwitch: SwitchCompat,
    private val addressSwitch: SwitchCompat,
    private val paymentModeSwitch: SwitchCompat,
    private val totalItemsSwitch: SwitchCompat,
    private val customerNameSwitch: SwitchCompat,
    private val licenseSwitch: SwitchCompat,
    private val printerEnabledSwitch: SwitchCompat,
    private val connectionGroup: RadioGroup,
    private val printerSpinner: Spinner,
    private val hostInput: EditText,
    private val portInput: EditText,
    private val pathLabel: String,
) : (SettingsEntity) -> SettingsEntity {
    /**
     * Paper sizes default to 58 when a spinner has no selection or its entry is null, the host
     * becomes null when blank, and the port defaults to 9100 when the trimmed text is not an
     * integer: " 9101 " saves 9101, "abc" saves 9100.
     */
    override fun invoke(entity: SettingsEntity): SettingsEntity {
        return entity.copy(
            printerAddress = profileRef.element,
            printPaperSizeRaw = typeCodes.getOrNull(typeSpinner.selectedItemPosition) ?: 58,
            printShowLogoReceipt = logoSwitch.isChecked,
            printShowTagline = taglineSwitch.isChecked,
            printShowAddress = addressSwitch.isChecked,
            printShowCustomerName = customerNameSwitch.isChecked,
            printShowPaymentModeKitchen = paymentModeSwitch.isChecked,
            printShowTotalItems = totalItemsSwitch.isChecked,
            printShowPhone = phoneSwitch.isChecked,
            printShowEmail = emailSwitch.isChecked,
            autoPrintReceiptEnabled = autoPrintSwitch.isChecked,
            autoCutPaperEnabled = autoCutSwitch.isChecked,
            openCashDrawerEnabled = openDrawerSwitch.isChecked,
            beepOnPrintSuccessEnabled = beepSwitch.isChecked,
            printShowLicenseNumber = licenseSwitch.isChecked,
            billPrinterEnabled = printerEnabledSwitch.isChecked,
            billPrinterType = if (printerEnabledSwitch.isChecked) {
                // Only consulted while the printer is enabled, since a disabled printer is saved
                // as "NONE" whatever radio is checked; any other checked id, including -1 when
                // nothing is checked, is saved as "BLUETOOTH".
                when (connectionGroup.checkedRadioButtonId) {
                    R.id.radio_kitchen_printer_usb -> "USB"
                    R.id.radio_kitchen_printer_network -> "NETWORK"
                    else -> "BLUETOOTH"
                }
            } else {
                "NONE"
            },
            billPaperSize = typeCodes.getOrNull(printerSpinner.selectedItemPosition) ?: 58,
            billPrinterAddress = inputText(hostInput).ifBlank { null },
            billPrinterPort = portInput.text.toString().trim().toIntOrNull() ?: 9100,
            printerTemplate = pathLabel,
        )
    }
}
