/*
 * Handles clicks for six different forms, with the form chosen by the branch number fixed at
 * construction: registration, adding a custom cart item, editing a purchase line, adding a
 * purchase line, clearing privacy data, and staff-lock settings. Each constructor stores its views
 * and collaborators in seven untyped slots, and onClick casts them back for its branch, so each
 * caller must pass arguments in the order that branch expects. Every branch reads the current
 * field values, validates them, and reports failures in a dialog, a field error or an error label.
 * Only when all checks pass does it change view-model state or call a save method, then dismiss
 * the sheet or navigate back.
 */
package app.auth

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.viewModelScope
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.util.inputText
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import purchase.PurchaseEntryError
import recent.RecentNames
import util.PurchaseInputs
import app.menu.InputValidator
import app.menu.EmptyCategoryPresets
import app.menu.InvalidResult
import app.settings.ui.clearData
import app.currency.CurrencyFormatter
import app.pos.ui.CurrencyMath
import app.pos.ui.CustomProductFactory

/**
 * All fields are val, so an instance is tied to one branch and one set of views for its whole
 * lifetime.
 */
class ActionClickListener : android.view.View.OnClickListener {

    /**
     * Selects the case in onClick. Only the first constructor produces 0. The branches no caller
     * builds (3 and the staff-settings case) stand in ActionClickListenerUnbuilt.kt, out of the build.
     */
    val branch: Int
    /**
     * The slots are untyped apart from third, which every branch uses as some TextView subclass. A
     * slot whose object does not match its branch's cast throws ClassCastException when the click
     * happens.
     */
    val first: Any?
    val second: Any?
    val third: TextView
    val fourth: Any?
    val fifth: Any?
    val sixth: Any?
    val seventh: Any?

    constructor(
        etEmail: EditText,
        etPassword: EditText,
        etPhone: EditText,
        countryCodes: ArrayList<*>,
        spCountryCode: Spinner,
        fragment: RegisterFragment,
        etConfirmPassword: EditText
    ) {
        // Fixes the registration branch. The phone field goes into third, which is why third is
        // typed TextView.
        branch = 0
        first = etEmail
        second = etPassword
        third = etPhone
        fourth = countryCodes
        fifth = spCountryCode
        sixth = fragment
        seventh = etConfirmPassword
    }

    /**
     * The parameter order differs from the slot names: seventh is the fourth argument. Callers
     * must pass values positionally in this order. sixth must be a KeyEvent.Callback, which both
     * View and Dialog implement, so it can hold a sheet or a text field.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: TextView,
        seventh: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: KeyEvent.Callback,
        branch: Int
    ) {
        this.branch = branch
        this.first = first
        this.second = second
        this.third = third
        this.seventh = seventh
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * The clicked view v is not used; every input comes from the stored slots.
     */
    override fun onClick(v: android.view.View) {
        when (branch) {
            0 -> {
                // These casts throw if the constructor was given views of another type.
                val etEmail = first as EditText
                val etPassword = second as EditText
                val etPhone = third as EditText
                val countryCodes = fourth as ArrayList<*>
                val spCountryCode = fifth as Spinner
                val fragmentThis = sixth as RegisterFragment
                val etConfirmPassword = seventh as EditText

                val email = etEmail.inputText().lowercase(Locale.ROOT)
                // The password is trimmed, and the confirmation at 151 is trimmed too, so
                // surrounding spaces never cause a mismatch.
                val password = etPassword.text.toString().trim()
                val phone = etPhone.inputText()
                val selectedPosition = spCountryCode.selectedItemPosition

                // Entries look like "🇮🇳 +91" (flag, then code); only the dialling code is kept.
                val selectedCode = countryCodes.getOrNull(selectedPosition) as String?
                val countryCode = selectedCode?.substringAfterLast(" ") ?: "+91"

                // The checks run in a fixed order: email, password length, confirmation present,
                // passwords equal, phone. The first failure shows a dialog and returns, so only
                // one message appears at a time.
                val emailResult = InputValidator.validateEmail(email)
                if (emailResult !is EmptyCategoryPresets) {
                    MaterialAlertDialogBuilder(
                        fragmentThis.requireContext()
                    )
                        .setTitle(
                            "Account details required"
                        )
                        .setMessage((emailResult as InvalidResult).reason)
                        .setPositiveButton(
                            android.R.string.ok,
                            null
                        )
                        .show()
                    return
                }

                // Length is counted after trimming. For example, " 1234567 " has 7 characters and
                // fails.
                if (password.length < 8) {
                    MaterialAlertDialogBuilder(
                        fragmentThis.requireContext()
                    )
                        .setTitle("Account details required")
                        .setMessage("Password must be at least 8 characters long.")
                        .setPositiveButton(
                            android.R.string.ok,
                            null
                        )
                        .show()
                    return
                }

                val confirmPassword = etConfirmPassword.inputText()
                // The empty check comes before the equality check, so a blank confirmation asks
                // the user to confirm rather than reporting a mismatch.
                if (confirmPassword.isEmpty()) {
                    MaterialAlertDialogBuilder(
                        fragmentThis.requireContext()
                    )
                        .setTitle("Account details required")
                        .setMessage("Please confirm your password.")
                        .setPositiveButton(
                            android.R.string.ok,
                            null
                        )
                        .show()
                    return
                }

                if (password != confirmPassword) {
                    MaterialAlertDialogBuilder(
                        fragmentThis.requireContext()
                    )
                        .setTitle("Account details required")
                        .setMessage("Passwords do not match. Please re-enter your password.")
                        .setPositiveButton(
                            android.R.string.ok,
                            null
                        )
                        .show()
                    return
                }

                // The phone number is validated against the dial code only. For example, a "+44
                // United Kingdom" entry gives "+44".
                val phoneResult = InputValidator.validatePhone(phone, countryCode)
                if (phoneResult !is EmptyCategoryPresets) {
                    MaterialAlertDialogBuilder(
                        fragmentThis.requireContext()
                    )
                        .setTitle(
                            "Account details required"
                        )
                        .setMessage((phoneResult as InvalidResult).reason)
                        .setPositiveButton(
                            android.R.string.ok,
                            null
                        )
                        .show()
                    return
                }

                val viewModel = fragmentThis.viewModel
                // A failure at this point is not shown in a dialog. It goes into the view model's
                // uiState, with isLoading cleared, for the fragment to display.
                val normalizedEmail = email.trim().lowercase(Locale.ROOT)
                val normalizedResult = InputValidator.validateEmail(normalizedEmail)
                if (normalizedResult !is EmptyCategoryPresets) {
                    val uiState = viewModel._state
                    uiState.value = uiState.value.copy(
                        loading = false,
                        errorMessage = (normalizedResult as InvalidResult).reason
                    )
                } else {
                    // The availability check runs in viewModelScope, so onClick returns at once.
                    // The outcome reaches the screen only through the view model, and the check is
                    // not tied to the fragment's lifecycle.
                    viewModel.viewModelScope.launch {
                        viewModel.checkEmailAvailability(normalizedEmail)
                    }
                }
            }
            1 -> {
                val etPrice = first as TextInputEditText
                val tilPrice = second as TextInputLayout
                val etItemName = third as MaterialAutoCompleteTextView
                val fragment = seventh as PosFragment
                // The VAT rate is read from the shared Ref at click time, so the rate most
                // recently chosen in the sheet is used.
                val selectedVatRate = fourth as Ref.DoubleRef
                val shopId = fifth as String
                val sheet = sixth as BottomSheetDialog

                val priceText = etPrice.text?.toString()?.trim()
                val priceValue = CurrencyFormatter.parseAmount(priceText)

                // An unparseable amount (null), zero, or a negative value puts an error on the
                // price layout, moves focus back, and leaves the sheet open.
                if (priceValue == null || priceValue <= 0.0) {
                    tilPrice.error = "Please enter a valid price"
                    etPrice.requestFocus()
                    return
                }

                val nameText = etItemName.text?.toString()?.trim()
                // The cart name falls back to "Custom Item" when the field is blank. nameText
                // stays as typed, so the fallback name is never written into history.
                val itemName = nameText.takeIf { !it.isNullOrBlank() } ?: "Custom Item"

                val posViewModel = fragment.viewModel
                var cartName = itemName.trim()
                if (cartName.isBlank()) {
                    cartName = "Custom Item"
                }
                // The shop's currency wins; the app default is the fallback.
                val currencyCode = posViewModel.uiState.value.settings.currencyCode.takeIf { !it.isBlank() }
                    ?: CurrencyFormatter.defaultCurrency.takeIf { !it.isBlank() }
                // The price goes to minor units and back, so the displayed price is exactly what
                // the stored minor amount represents, and the cart line carries both values.
                val priceMinor = CurrencyMath.toMinorUnits(priceValue, currencyCode)
                val roundedPrice = CurrencyMath.toMajorUnits(priceMinor, currencyCode)
                posViewModel.mutateCart(
                    CustomProductFactory(cartName, roundedPrice, priceMinor, selectedVatRate.element, currencyCode)
                )
                // tryEmit does not suspend, which is why it can be called from a plain click
                // handler.
                posViewModel.cartUpdated.tryEmit(Unit)

                // Only names the user actually typed are recorded.
                if (nameText != null && !nameText.isBlank()) {
                    val history = fragment.customItemHistory
                    // The lock on the history object covers the whole read, prepend and write, so
                    // another holder of the same lock cannot interleave and lose an entry.
                    synchronized(history) {
                        // History is stored per shop under "recent_names_<shopId>", so a blank
                        // shop id records nothing.
                        if (!shopId.isBlank()) {
                            val normalizedName = RecentNames.normalize(nameText)
                            if (normalizedName != null) {
                                // The normalized name is placed at the front of the shop's
                                // existing list. The result is written as a JSON array string, and
                                // apply() saves it asynchronously.
                                val recentNames = RecentNames.prepend(normalizedName, history.getRecentNames(shopId))
                                val array = JSONArray()
                                for (recentName in recentNames) {
                                    array.put(recentName)
                                }
                                history.prefs.edit().putString("recent_names_$shopId", array.toString()).apply()
                            }
                        }
                    }
                }
                // The sheet closes once the item is in the cart, whether or not history was
                // updated.
                sheet.dismiss()
            }
            2 -> {
                val fragWf = first as PurchaseEntryFragment
                val item = second as PurchaseItemEntity
                val etQ = third as TextInputEditText
                val etC = seventh as TextInputEditText
                val tilQ = fourth as TextInputLayout
                val tilC = fifth as TextInputLayout
                val sheetWf = sixth as AlertDialog
                val viewModel = fragWf.viewModel
                val lineId = item.id
                val quantityText = etQ.text?.toString().orEmpty()
                val costText = etC.text?.toString().orEmpty()
                val state = viewModel.state
                // The line is looked up by id in the current state. If it is gone, the result is
                // NO_PRODUCT alone, which has no field message here. Both field errors are then
                // cleared, but the dialog stays open.
                val existing = state.value.lines.firstOrNull { it.id == lineId }
                val row: Set<PurchaseEntryError> = if (existing == null) {
                    setOf(PurchaseEntryError.NO_PRODUCT)
                } else {
                    // LinkedHashSet keeps errors in the order found, and both quantity and cost
                    // are checked, so both fields can show errors together.
                    val errors = LinkedHashSet<PurchaseEntryError>()
                    val quantity = PurchaseInputs.parseQuantity(quantityText)
                    if (quantity == null) {
                        errors.add(PurchaseEntryError.INVALID_QUANTITY)
                    }
                    // The line's current unitCost is passed along with the typed text; a null
                    // result marks the cost invalid.
                    val costMinor = PurchaseInputs.parseCostMinor(existing.unitCost, costText)
                    if (costMinor == null) {
                        errors.add(PurchaseEntryError.INVALID_COST)
                    }
                    // The null checks repeat what errors.isEmpty() already implies, and they let
                    // quantity and costMinor be used as non-null.
                    if (errors.isEmpty() && quantity != null && costMinor != null) {
                        // update replaces the state atomically and rebuilds the list, so only the
                        // entry with the matching id changes; all others are kept as they are.
                        state.update { current ->
                            current.copy(lines = current.lines.map { entry ->
                                if (entry.id == lineId) {
                                    PurchaseInputs.withQuantityAndCost(entry, quantity, costMinor)
                                } else {
                                    entry
                                }
                            })
                        }
                        emptySet()
                    } else {
                        errors
                    }
                }
                // Each field's error is set or cleared on every tap, so messages from an earlier
                // attempt disappear once that field is valid.
                tilQ.error = if (row.contains(PurchaseEntryError.INVALID_QUANTITY)) fragWf.getString(R.string.purchase_error_quantity) else null
                tilC.error = if (row.contains(PurchaseEntryError.INVALID_COST)) fragWf.getString(R.string.purchase_error_cost) else null
                // The dialog closes only when no errors remain.
                if (row.isEmpty()) sheetWf.dismiss()
            }
            4 -> {
                val firstOption = first as MaterialCheckBox
                val secondOption = second as MaterialCheckBox
                val thirdOption = third as MaterialCheckBox
                val switchAll = seventh as SwitchCompat
                val fragB = fourth as PrivacyDataFragment
                val btnClear = fifth as MaterialButton
                val sheetB = sixth as AlertDialog

                // The options are read on the main thread before launching, so the background job
                // gets a fixed snapshot even if the user toggles them afterwards.
                val includeFirst = firstOption.isChecked
                val includeSecond = secondOption.isChecked
                val includeThird = thirdOption.isChecked
                val clearAll = switchAll.isChecked

                // The application context outlives the fragment, so the toast in onCleared can
                // still be shown after the sheet and fragment are gone. requireActivity throws if
                // the fragment is not attached.
                val appContext = fragB.context?.applicationContext ?: fragB.requireActivity().applicationContext

                // The button is disabled before the job starts, so a second tap cannot start
                // another clear while this one runs.
                btnClear.isEnabled = false
                btnClear.text = "Clearing..."

                val vmB = fragB.viewModel
                val onCleared: () -> Unit = {
                    sheetB.dismiss()
                    Toast.makeText(appContext, "Data cleared", Toast.LENGTH_SHORT).show()
                }

                // Clearing runs on Dispatchers.IO in viewModelScope, so closing the dialog does
                // not cancel it. clearData receives onCleared to dismiss the sheet and confirm.
                vmB.viewModelScope.launch(Dispatchers.IO) {
                    vmB.clearData(includeFirst, includeSecond, includeThird, clearAll, onCleared)
                }
            }
        }
    }
}
