/*
 * Lets the merchant edit currency, tax, discount, delivery and packing charges, and which payment
 * methods are offered, with the widgets filled from `SettingsViewModel.settings`. Each settings
 * emission fills every widget and records the store's country in `currentCountry`. Changing the
 * currency spinner relabels the payment and tax-ID fields through `updatePaymentHints`, using that
 * country and the chosen currency. Save, the toolbar arrow and the system back press all run
 * `validateAndSave`. It checks the payment QR text, sends a `SettingsUpdate` through the view
 * model and leaves the screen only when that check passes.
 */
package com.oblelin.datafleepos.ui.settings

import app.activitytasks.HiltFragment
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.pos.R
import com.google.android.material.textfield.TextInputLayout
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.menu.PaymentUtils
import app.menu.QrCodeGenerator
import app.settings.ui.SettingsViewModel

/**
 * Hilt injection is what lets `viewModels()` obtain `SettingsViewModel`. The layout comes from the
 * constructor, so `onViewCreated` only wires up the views inside it.
 */
@AndroidEntryPoint
class PaymentSetupFragment : HiltFragment(R.layout.fragment_payment_setup) {
    /**
     * Scoped to this fragment instance. `validateAndSave` reaches it through the fragment it is
     * passed, because it lives in the companion object.
     */
    private val viewModel: SettingsViewModel by viewModels()

    /**
     * These helpers receive every widget as a parameter and keep no state of their own, so the
     * fragment must pass in its current views and lists on each call.
     */
    companion object {
        // Looks up a display profile for the country and currency, then copies its QR hint, label
        // and tax-ID hint onto the given views. The profile's UPI flag chooses between the UPI
        // wording and the generic payment-link wording. Null views are skipped, and only the QR
        // input itself is required.
        fun updatePaymentHints(
            textQrSectionTitle: TextView?,
            layoutQr: TextInputLayout?,
            inputPaymentQr: EditText,
            layoutTaxId: TextInputLayout?,
            textUpiTitle: TextView?,
            textUpiSubtitle: TextView?,
            countryName: String,
            currencyCode: String
        ) {
            val profile = CurrencyFormatter.createProfile(countryName, currencyCode)

            val qrHint = profile.upiHint
            val labelUpperCase = profile.label
            val isUpiProfile = profile.isIndian
            val taxIdLabel = profile.taxIdHint

            textQrSectionTitle?.text = if (isUpiProfile) "Merchant UPI / QR" else "Merchant Payment QR / Link"

            val helperTextStr = if (isUpiProfile) {
                "Enter UPI VPA (e.g. store@okaxis) or paste standee QR"
            } else {
                "Enter PayPal.Me (e.g. paypal.me/store), Revolut tag, or payment link"
            }
            
            // Helper text can only be shown by a `TextInputLayout`. Without one, only the hint is
            // put on the bare `EditText`.
            if (layoutQr != null) {
                layoutQr.hint = qrHint
                layoutQr.helperText = helperTextStr
            } else {
                inputPaymentQr.hint = qrHint
            }

            layoutTaxId?.hint = taxIdLabel
            // A UPI profile shows the label followed by "Payment" as the title, while other
            // profiles show the label alone. The subtitle always names the label.
            textUpiTitle?.text = if (isUpiProfile) "$labelUpperCase Payment" else labelUpperCase
            textUpiSubtitle?.text = "Show $labelUpperCase button on billing screen"
        }

        // Returns false and saves nothing when the QR text fails validation, showing the error on
        // the field and in a toast. Otherwise it hands a `SettingsUpdate` to the view model and
        // returns true. A blank QR field skips validation entirely and always passes.
        fun validateAndSave(
            fragment: PaymentSetupFragment,
            paymentQrInput: EditText,
            paymentNameInput: EditText,
            taxRateInput: EditText,
            taxIdInput: EditText,
            discountRateInput: EditText,
            deliveryChargeInput: EditText,
            packingChargeInput: EditText,
            taxRadioInclusive: RadioButton,
            spinnerCurrency: Spinner,
            spinnerTaxType: Spinner,
            switchTaxEnabled: SwitchCompat,
            switchDiscountEnabled: SwitchCompat,
            switchDeliveryEnabled: SwitchCompat,
            switchPackingEnabled: SwitchCompat,
            switchCashEnabled: SwitchCompat,
            switchUpiEnabled: SwitchCompat,
            switchPayLaterEnabled: SwitchCompat,
            layoutQr: TextInputLayout?,
            currencyCodes: List<String>,
            taxTypes: List<String>,
            currentCountry: String
        ): Boolean {
            val paymentQrStr = paymentQrInput.text.toString()
            val paymentNameStr = paymentNameInput.text.toString()

            // An out-of-range spinner position makes `getOrNull` return null, for example -1 when
            // nothing is selected. In that case the currency falls back to the one derived from
            // the current country, which is used only for the trial QR below.
            val selPos = spinnerCurrency.selectedItemPosition
            val currencyCode = currencyCodes.getOrNull(selPos) ?: CurrencyFormatter.currencyForCountry(currentCountry)

            var qrErrorStr: String? = null
            if (paymentQrStr.trim().isNotBlank()) {
                // The raw text is validated first. A failure here stops before the trial QR is
                // built.
                val validationResult = QrCodeGenerator.validateQrContent(paymentQrStr.trim())
                if (validationResult.isFailure) {
                    qrErrorStr = "Payment QR content is invalid or too long to encode."
                } else {
                    // Build a sample payment QR to make sure the content can be encoded
                    val simEntity = SettingsEntity(
                        shopId = "validation",
                        shopName = paymentNameStr.ifBlank { "Demo Store" },
                        country = currentCountry,
                        currencyCode = currencyCode,
                        merchantPaymentDisplayName = paymentNameStr,
                        merchantPaymentQrContent = paymentQrStr.trim()
                    )
                    // `runCatching` turns any exception from building the trial QR into a failure
                    // result instead of a crash. The trial uses a fixed amount of 100.0 and fixed
                    // identifiers.
                    val simQrResult = runCatching {
                        PaymentUtils.buildPaymentQr(simEntity, 100.0, "validation", "R-1").content
                    }
                    // `||` short-circuits, so `getOrThrow` is only reached when building
                    // succeeded. The composed QR content is then validated on its own.
                    if (simQrResult.isFailure || QrCodeGenerator.validateQrContent(simQrResult.getOrThrow()).isFailure) {
                        qrErrorStr = "Payment QR content is invalid or too long to encode."
                    }
                }
            }

            // Clearing the error on success removes a message left over from an earlier failed
            // save.
            if (qrErrorStr == null) {
                layoutQr?.error = null
            } else {
                layoutQr?.error = qrErrorStr
                // With no `TextInputLayout`, the error is shown on the `EditText` itself so it is
                // still visible.
                if (layoutQr == null) {
                    paymentQrInput.error = qrErrorStr
                }
                paymentQrInput.requestFocus()
                Toast.makeText(fragment.requireContext(), qrErrorStr, Toast.LENGTH_SHORT).show()
                // Returning here, before `applySettingsUpdate`, guarantees that invalid QR content
                // never reaches the stored settings.
                return false
            }

            // The lambda receives the current settings. An unmatched currency position keeps the
            // stored currency, and an unmatched tax type falls back to "VAT". Rates and charges
            // are passed as trimmed strings without parsing. A blank payment name becomes "Demo
            // Store", and the QR text is passed as entered.
            fragment.viewModel.applySettingsUpdate { current ->
                SettingsUpdate(
                    currencyCode = currencyCodes.getOrNull(spinnerCurrency.selectedItemPosition) ?: current.currencyCode,
                    taxEnabled = switchTaxEnabled.isChecked,
                    taxRate = taxRateInput.text.toString().trim(),
                    includeTax = taxRadioInclusive.isChecked,
                    taxType = taxTypes.getOrNull(spinnerTaxType.selectedItemPosition) ?: "VAT",
                    taxId = taxIdInput.text.toString().trim(),
                    globalDiscountEnabled = switchDiscountEnabled.isChecked,
                    globalDiscountRate = discountRateInput.text.toString().trim(),
                    customDeliveryEnabled = switchDeliveryEnabled.isChecked,
                    customDeliveryCharge = deliveryChargeInput.text.toString().trim(),
                    customPackingEnabled = switchPackingEnabled.isChecked,
                    customPackingCharge = packingChargeInput.text.toString().trim(),
                    cashEnabled = switchCashEnabled.isChecked,
                    upiEnabled = switchUpiEnabled.isChecked,
                    payLaterEnabled = switchPayLaterEnabled.isChecked,
                    paymentName = paymentNameStr.ifBlank { "Demo Store" },
                    paymentQrText = paymentQrStr
                )
            }
            return true
        }
    }
    /**
     * Looks up all views, binds the spinners and switches, starts the settings collector, and
     * routes every exit through the same save-and-validate path.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
        // Replaced further down by a listener that saves before leaving.
        toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }

        val spinnerCurrency = view.findViewById<Spinner>(R.id.spinner_currency_code)

        val textQrSectionTitle = view.findViewById<TextView>(R.id.text_payment_qr_section_title)
        val inputPaymentName = view.findViewById<EditText>(R.id.input_merchant_payment_name)
        val inputPaymentQr = view.findViewById<EditText>(R.id.input_merchant_payment_qr)
        // `TextInputLayout` wraps its `EditText` in an inner frame, so the layout is two parents
        // up. The safe cast yields null if the hierarchy differs, which the companion helpers
        // accept.
        val layoutQr = inputPaymentQr.parent?.parent as? com.google.android.material.textfield.TextInputLayout

        val switchTaxEnabled = view.findViewById<SwitchCompat>(R.id.switch_tax_enabled)
        val containerTaxRate = view.findViewById<View>(R.id.container_tax_rate)
        val inputTaxRate = view.findViewById<EditText>(R.id.input_tax_rate)
        val spinnerTaxType = view.findViewById<Spinner>(R.id.spinner_tax_type)
        val inputTaxId = view.findViewById<EditText>(R.id.input_tax_id)
        val layoutTaxId = view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.layout_payment_tax_id)
        val radioExclusive = view.findViewById<RadioButton>(R.id.radio_tax_exclusive)
        val radioInclusive = view.findViewById<RadioButton>(R.id.radio_tax_inclusive)

        val switchDiscountEnabled = view.findViewById<SwitchCompat>(R.id.switch_global_discount)
        val inputDiscountRate = view.findViewById<EditText>(R.id.input_global_discount)
        // Unlike `layoutQr`, this cast is unchecked and throws if the parent two levels up is not
        // a `TextInputLayout`.
        val layoutDiscountRate = inputDiscountRate.parent.parent as com.google.android.material.textfield.TextInputLayout

        val switchDeliveryEnabled = view.findViewById<SwitchCompat>(R.id.switch_delivery_charges)
        val inputDeliveryCharge = view.findViewById<EditText>(R.id.input_delivery_charge)
        val layoutDeliveryCharge = view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.layout_delivery_charge)

        val switchPackingEnabled = view.findViewById<SwitchCompat>(R.id.switch_packing_charges)
        val inputPackingCharge = view.findViewById<EditText>(R.id.input_packing_charge)
        val layoutPackingCharge = view.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.layout_packing_charge)

        val switchCashEnabled = view.findViewById<SwitchCompat>(R.id.switch_cash_enabled)
        val switchUpiEnabled = view.findViewById<SwitchCompat>(R.id.switch_upi_enabled)
        val textUpiTitle = view.findViewById<TextView>(R.id.text_upi_payment_title)
        val textUpiSubtitle = view.findViewById<TextView>(R.id.text_upi_payment_subtitle)
        val switchPayLaterEnabled = view.findViewById<SwitchCompat>(R.id.switch_pay_later_enabled)

        // Tapping anywhere on a payment-method row flips its switch. The safe calls let a layout
        // omit these rows.
        view.findViewById<View>(R.id.row_toggle_cash)?.setOnClickListener { switchCashEnabled.toggle() }
        view.findViewById<View>(R.id.row_toggle_upi)?.setOnClickListener { switchUpiEnabled.toggle() }
        view.findViewById<View>(R.id.row_toggle_pay_later)?.setOnClickListener { switchPayLaterEnabled.toggle() }

        val buttonSave = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_save)

        // Spinner positions map directly to indices in `currencyCodes`. Both the selection
        // listener and `validateAndSave` rely on this to turn a position back into a code.
        val currencyCodes = CurrencyFormatter.currencyCodes
        val currencyAdapter = ArrayAdapter(requireContext(), R.layout.item_spinner_selected, currencyCodes)
        currencyAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerCurrency.adapter = currencyAdapter

        // Stored tax types are matched against this list ignoring case. A stored value not in the
        // list leaves the spinner where it was.
        val taxTypes = arrayOf("VAT", "GST", "Sales Tax", "TIN", "TRN").toList()
        val taxTypeAdapter = ArrayAdapter(requireContext(), R.layout.item_spinner_selected, taxTypes)
        taxTypeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerTaxType.adapter = taxTypeAdapter

        // Stays empty until the first settings emission arrives. The spinner listener and
        // `handleSave` capture this variable and read its latest value when they run.
        var currentCountry = ""
        // Relabels the hints with the newly picked currency and the stored country. An
        // out-of-range position uses "USD".
        spinnerCurrency.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val code = currencyCodes.getOrNull(position) ?: "USD"
                updatePaymentHints(
                    textQrSectionTitle = textQrSectionTitle,
                    layoutQr = layoutQr,
                    inputPaymentQr = inputPaymentQr,
                    layoutTaxId = layoutTaxId,
                    textUpiTitle = textUpiTitle,
                    textUpiSubtitle = textUpiSubtitle,
                    countryName = currentCountry,
                    currencyCode = code
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Each optional section's visibility is set once from the switch's current state, then
        // kept in sync by that switch's change listener.
        containerTaxRate.visibility = if (switchTaxEnabled.isChecked) View.VISIBLE else View.GONE
        switchTaxEnabled.setOnCheckedChangeListener { _, isChecked ->
            containerTaxRate.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        layoutDiscountRate.visibility = if (switchDiscountEnabled.isChecked) View.VISIBLE else View.GONE
        switchDiscountEnabled.setOnCheckedChangeListener { _, isChecked ->
            layoutDiscountRate.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        layoutDeliveryCharge.visibility = if (switchDeliveryEnabled.isChecked) View.VISIBLE else View.GONE
        switchDeliveryEnabled.setOnCheckedChangeListener { _, isChecked ->
            layoutDeliveryCharge.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        layoutPackingCharge.visibility = if (switchPackingEnabled.isChecked) View.VISIBLE else View.GONE
        switchPackingEnabled.setOnCheckedChangeListener { _, isChecked ->
            layoutPackingCharge.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        // `collectLatest` cancels an unfinished fill when newer settings arrive. A null emission
        // is skipped and leaves the widgets as they are.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.settings.collectLatest { entity ->
                if (entity == null) return@collectLatest
                currentCountry = entity.country
                val rate = entity.taxRatePercent
                val discountRate = entity.globalDiscountPercent

                val cur = entity.currencyCode
                val currencyIndex = currencyCodes.indexOfFirst { it.equals(cur, ignoreCase = true) }
                // The index is matched ignoring case, and the `false` argument selects without
                // animation. The hints below are refreshed from the entity's own currency even
                // when no spinner index matched.
                if (currencyIndex >= 0) spinnerCurrency.setSelection(currencyIndex, false)

                updatePaymentHints(
                    textQrSectionTitle = textQrSectionTitle,
                    layoutQr = layoutQr,
                    inputPaymentQr = inputPaymentQr,
                    layoutTaxId = layoutTaxId,
                    textUpiTitle = textUpiTitle,
                    textUpiSubtitle = textUpiSubtitle,
                    countryName = entity.country,
                    currencyCode = entity.currencyCode
                )
                // Each emission overwrites every field. Any unsaved edits are replaced whenever
                // the settings flow emits again.
                inputPaymentName.setText(entity.merchantPaymentDisplayName)
                inputPaymentQr.setText(entity.merchantPaymentQrContent)

                switchTaxEnabled.isChecked = entity.taxEnabled
                containerTaxRate.visibility = if (entity.taxEnabled) View.VISIBLE else View.GONE
                // The rate passes through `BigDecimal` to drop trailing zeros. For example,
                // "18.50" parses to 18.5 and shows "18.5", "18" shows "18", and unparseable text
                // shows "0".
                inputTaxRate.setText(rate.toBigDecimal().stripTrailingZeros().toPlainString())
                if (entity.taxInclusive) radioInclusive.isChecked = true
                else radioExclusive.isChecked = true

                val taxTypeIndex = taxTypes.indexOfFirst { it.equals(entity.taxType, ignoreCase = true) }
                // An unmatched tax type leaves the spinner on its current item. If the user then
                // saves, that item is what gets stored.
                if (taxTypeIndex >= 0) spinnerTaxType.setSelection(taxTypeIndex)
                inputTaxId.setText(entity.taxId)

                switchDiscountEnabled.isChecked = entity.globalDiscountEnabled
                layoutDiscountRate.visibility = if (entity.globalDiscountEnabled) View.VISIBLE else View.GONE
                inputDiscountRate.setText(discountRate.toBigDecimal().stripTrailingZeros().toPlainString())

                switchDeliveryEnabled.isChecked = entity.deliveryChargesEnabled
                layoutDeliveryCharge.visibility = if (entity.deliveryChargesEnabled) View.VISIBLE else View.GONE
                // Charges are shown with `Double.toString`, so 5 appears as "5.0". This differs
                // from the rate formatting above.
                inputDeliveryCharge.setText(entity.deliveryChargeAmount.toString())

                switchPackingEnabled.isChecked = entity.packingChargesEnabled
                layoutPackingCharge.visibility = if (entity.packingChargesEnabled) View.VISIBLE else View.GONE
                inputPackingCharge.setText(entity.packingChargeAmount.toString())

                switchCashEnabled.isChecked = entity.cashPaymentEnabled
                switchUpiEnabled.isChecked = entity.upiPaymentEnabled
                switchPayLaterEnabled.isChecked = entity.payLaterEnabled
            }
        }

        // Reads every widget and the latest `currentCountry` at the moment it is called, so it
        // reflects whatever the user has entered so far.
        fun handleSave() {
            if (validateAndSave(
                    fragment = this,
                    paymentQrInput = inputPaymentQr,
                    paymentNameInput = inputPaymentName,
                    taxRateInput = inputTaxRate,
                    taxIdInput = inputTaxId,
                    discountRateInput = inputDiscountRate,
                    deliveryChargeInput = inputDeliveryCharge,
                    packingChargeInput = inputPackingCharge,
                    taxRadioInclusive = radioInclusive,
                    spinnerCurrency = spinnerCurrency,
                    spinnerTaxType = spinnerTaxType,
                    switchTaxEnabled = switchTaxEnabled,
                    switchDiscountEnabled = switchDiscountEnabled,
                    switchDeliveryEnabled = switchDeliveryEnabled,
                    switchPackingEnabled = switchPackingEnabled,
                    switchCashEnabled = switchCashEnabled,
                    switchUpiEnabled = switchUpiEnabled,
                    switchPayLaterEnabled = switchPayLaterEnabled,
                    layoutQr = layoutQr,
                    currencyCodes = currencyCodes,
                    taxTypes = taxTypes,
                    currentCountry = currentCountry
                )
            ) {
                // The screen is popped only after a successful save. On failure it stays open with
                // the error showing.
                parentFragmentManager.popBackStack()
            }
        }

        buttonSave.setOnClickListener { handleSave() }
        // The toolbar arrow now saves before leaving, replacing the plain pop set earlier.
        toolbar.setNavigationOnClickListener { handleSave() }
        // The callback is enabled from the start and tied to the view lifecycle, so it is removed
        // with the view. While the screen is shown, back cannot leave it until the QR text passes
        // validation or is cleared.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = handleSave()
            }
        )
    }
}
