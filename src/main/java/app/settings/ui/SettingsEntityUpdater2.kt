/*
 * Builds an updated copy of a stored settings record from the current state of a settings form's
 * spinners, switches and text fields, leaving fields it does not set unchanged. An instance
 * captures the widgets once and is then applied as a function to a SettingsEntity, reading every
 * widget only when invoked.
 */
package app.settings.ui

import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import app.currency.CurrencyFormatter
import app.util.inputText
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import java.util.Locale

internal class SettingsEntityUpdater2(
    private val typeOptions: List<String?>,
    private val typeSpinner: Spinner,
    private val enabledSwitch: SwitchCompat,
    private val radioOption: RadioButton,
    private val amountInput: EditText,
    private val valueOptions: List<String?>,
    private val valueSpinner: Spinner,
    private val codeInput: EditText,
    private val taxSwitch: SwitchCompat,
    private val taxInput: EditText,
    private val feeSwitch: SwitchCompat,
    private val feeInput: EditText,
    private val discountSwitch: SwitchCompat,
    private val discountInput: EditText,
    private val serviceSwitch: SwitchCompat,
    private val printSwitch: SwitchCompat,
    private val receiptSwitch: SwitchCompat,
    private val currencyCode: String,
    private val currencySymbol: String,
) : (SettingsEntity) -> SettingsEntity {
    /**
     * Amounts parse through CurrencyFormatter and fall back to 0.0, so blank or unparseable text
     * stores zero; fee and discount are also zero whenever their switch is off, even with text in
     * the box. A spinner with nothing selected reports -1, which getOrNull turns into null, so
     * baseLocationType then falls back to the currency for entity.country. pickupServiceCharge is
     * true when the service switch is on or when both print and receipt switches are off: service
     * off, print off, receipt on gives false.
     */
    override fun invoke(entity: SettingsEntity): SettingsEntity = entity.copy(
        currencyCode = inputText(codeInput).uppercase(Locale.ROOT),
        taggingValue = valueOptions.getOrNull(valueSpinner.selectedItemPosition).orEmpty(),
        taxPercent = CurrencyFormatter.parseAmount(taxInput.text?.toString()) ?: 0.0,
        pickupExtraFee = if (feeSwitch.isChecked) CurrencyFormatter.parseAmount(feeInput.text?.toString()) ?: 0.0 else 0.0,
        pickupDiscountAmount = if (discountSwitch.isChecked) CurrencyFormatter.parseAmount(discountInput.text?.toString()) ?: 0.0 else 0.0,
        // Turned on when none of the three switches is checked
        pickupServiceCharge = serviceSwitch.isChecked || !printSwitch.isChecked && !receiptSwitch.isChecked || serviceSwitch.isChecked,
        includePaymentModeInPrint = printSwitch.isChecked,
        includePaymentModeInReceipt = receiptSwitch.isChecked,
        baseLocationType = typeOptions.getOrNull(typeSpinner.selectedItemPosition)
            ?: CurrencyFormatter.currencyForCountry(entity.country),
        pickupEnabled = enabledSwitch.isChecked,
        pickupServiceChargePercent = CurrencyFormatter.parseAmount(amountInput.text?.toString()) ?: 0.0,
        pickupServiceChargeFixed = radioOption.isChecked,
        pickupExtraFeeEnabled = feeSwitch.isChecked,
        pickupDiscountEnabled = discountSwitch.isChecked,
        pickupPercentTaxEnabled = taxSwitch.isChecked,
        currencyName = currencyCode,
        currencySymbol = currencySymbol,
    )
}
