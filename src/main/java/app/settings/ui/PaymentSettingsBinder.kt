/*
 * Applies a settings snapshot from the UI state to the payment form. Every call records the
 * country in the shared providerRef and refreshes the hint views through
 * PaymentSetupFragment.updatePaymentHints. The editable fields, spinners, radios and switches are
 * written only on the first call, guarded by the shared initializedFlag. Because that flag and the
 * country holder are Ref objects passed in from outside, a new binder built for each emission
 * still sees what earlier ones set, so later snapshots never overwrite values already in the form.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class PaymentSettingsBinder(
    private val providerRef: ObjectRef<String?>,
    private val initializedFlag: BooleanRef,
    private val nameField: EditText,
    private val secondaryField: EditText,
    private val providerCodes: List<String>,
    private val providerSpinner: Spinner,
    private val enabledSwitch: SwitchCompat,
    private val detailsContainer: View,
    private val labelField: EditText,
    private val manualRadio: RadioButton,
    private val autoRadio: RadioButton,
    private val currencyCodes: List<String>,
    private val currencySpinner: Spinner,
    private val accountField: EditText,
    private val accountSwitch: SwitchCompat,
    private val accountLayout: TextInputLayout,
    private val terminalField: EditText,
    private val terminalSwitch: SwitchCompat,
    private val terminalLayout: TextInputLayout,
    private val feeField: EditText,
    private val feeSwitch: SwitchCompat,
    private val feeLayout: TextInputLayout,
    private val surchargeField: EditText,
    private val cardSwitch: SwitchCompat,
    private val debitSwitch: SwitchCompat,
    private val creditSwitch: SwitchCompat,
    private val hintView: TextView,
    private val labelLayout: TextInputLayout,
    private val noteLayout: TextInputLayout,
    private val summaryView: TextView,
    private val errorView: TextView
) {
    fun bind(state: SettingsUiState) {
        // A state without settings returns before touching any view, so the flag stays unset and
        // the next non-null settings still fill the form.
        val settings = state.settings ?: return
        providerRef.element = settings.country
        // A blank stored currency code falls back to the currency derived from the country; this
        // resolved code, not the raw field, drives the hints, the first spinner's selection and
        // all number formatting below.
        val currencyCode = settings.currencyCode.ifBlank {
            CurrencyFormatter.currencyForCountry(settings.country)
        }
        // The profile is read only inside the once-only block, where it supplies the default tax
        // currency.
        val profile = CurrencyFormatter.createProfile(
            country = settings.country,
            currencyCode = currencyCode
        )
        // Runs on every emission, before the once-only guard, so the hints follow the latest
        // country and currency even after the fields stop being refilled.
        PaymentSetupFragment.updatePaymentHints(hintView, labelLayout, secondaryField, noteLayout, summaryView, errorView, settings.country, currencyCode)
        // The form fields are filled only once, from the first settings seen.
        if (!initializedFlag.element) {
            // The flag is raised before any field is written, so the first snapshot that gets here
            // is the only one ever applied to the fields.
            initializedFlag.element = true
            nameField.setText(settings.merchantPaymentDisplayName)
            secondaryField.setText(settings.merchantPaymentQrContent)
            // An unknown code gives indexOf -1, which takeIf turns into null and the elvis into 0,
            // so a code missing from providerCodes selects the first entry.
            providerSpinner.setSelection(providerCodes.indexOf(currencyCode).takeIf { it >= 0 } ?: 0)
            enabledSwitch.isChecked = settings.taxEnabled
            detailsContainer.visibility = if (settings.taxEnabled) View.VISIBLE else View.GONE
            labelField.setText(CurrencyFormatter.formatNumber3(settings.taxRatePercent, currencyCode, settings.country))
            // True checks manualRadio and false checks autoRadio; only one of the two is set here.
            if (settings.taxInclusive) manualRadio.isChecked = true else autoRadio.isChecked = true
            // A blank tax type falls back to the profile's currency, which is then matched
            // against currencyCodes with the same fall-back-to-0 rule.
            val taxCurrency = settings.taxType.ifBlank { profile.currencyCode }
            currencySpinner.setSelection(currencyCodes.indexOf(taxCurrency).takeIf { it >= 0 } ?: 0)
            accountField.setText(settings.taxId)
            accountSwitch.isChecked = settings.globalDiscountEnabled
            accountLayout.visibility = if (settings.globalDiscountEnabled) View.VISIBLE else View.GONE
            terminalField.setText(CurrencyFormatter.formatNumber3(settings.globalDiscountPercent, currencyCode, settings.country))
            terminalSwitch.isChecked = settings.deliveryChargesEnabled
            terminalLayout.visibility = if (settings.deliveryChargesEnabled) View.VISIBLE else View.GONE
            // Charge amounts go through formatNumber2, while the rate and discount percentages
            // above use formatNumber3.
            feeField.setText(CurrencyFormatter.formatNumber2(settings.deliveryChargeAmount, currencyCode, settings.country))
            feeSwitch.isChecked = settings.packingChargesEnabled
            feeLayout.visibility = if (settings.packingChargesEnabled) View.VISIBLE else View.GONE
            surchargeField.setText(CurrencyFormatter.formatNumber2(settings.packingChargeAmount, currencyCode, settings.country))
            cardSwitch.isChecked = settings.cashPaymentEnabled
            debitSwitch.isChecked = settings.upiPaymentEnabled
            creditSwitch.isChecked = settings.payLaterEnabled
        }
    }
}
