/*
 * Validates and submits the shop registration form, or toggles a group of privacy consent
 * checkboxes, depending on which public constructor built the listener. Both constructors feed one
 * private constructor that stores views in loosely typed shared slots, and onClick casts each slot
 * back to the type its mode put there. In mode 0 the first three failures show a dialog and stop.
 * Later failures are written as errorMessage into the fragment view model's state, and only a
 * fully valid form launches RegisterSubmitTask in that view model's scope.
 */
package app.auth

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.lifecycle.viewModelScope
import app.coroutine.CountryCatalog
import app.menu.InputValidator
import app.menu.EmptyCategoryPresets
import app.menu.InvalidResult
import app.util.inputText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Click handler for the register form (mode 0) and for the select-all toggle
 * of the privacy consent checkboxes (mode 1).
 */
class FormClickListener2 private constructor(
    private val mode: Int,
    private val termsCheckbox: MaterialCheckBox,
    private val cityEdit: EditText,
    private val selectedCountryRef: Any,
    private val countrySpinner: View,
    private val countryCodeSpinner: ViewGroup,
    private val shopNameEdit: View,
    private val phoneEdit: View,
    private val emailEdit: TextView,
    private val passwordEdit: Any,
    private val fragment: Any,
    private val countryCodesList: Any
) : View.OnClickListener {

    /**
     * Consent mode fills the slots regardless of their names: for example, autoAcceptCheckbox goes
     * into selectedCountryRef and saveBtn into countryCodesList. The casts in the else branch must
     * follow this exact order.
     */
    constructor(
        inputEdit: EditText,
        sectionTop: LinearLayout,
        sectionMiddle: LinearLayout,
        sectionBottom: LinearLayout,
        labelText: TextView,
        privacyDetailsText: TextView,
        privacyFragment: PrivacyDataFragment,
        saveBtn: MaterialButton,
        termsCheckbox: MaterialCheckBox,
        autoAcceptCheckbox: MaterialCheckBox,
        consentCheckbox: MaterialCheckBox
    ) : this(
        1, termsCheckbox, inputEdit, autoAcceptCheckbox, consentCheckbox, sectionTop, sectionMiddle,
        sectionBottom, labelText, privacyFragment, privacyDetailsText, saveBtn
    )

    /**
     * Register mode puts every view into the slot of the same name, and mode 0 selects the form
     * branch of onClick.
     */
    constructor(
        selectedCountryRef: Ref.ObjectRef<String>,
        countrySpinner: Spinner,
        cityEdit: EditText,
        shopNameEdit: EditText,
        fragment: RegisterFragment,
        termsCheckbox: MaterialCheckBox,
        countryCodesList: ArrayList<String>,
        countryCodeSpinner: Spinner,
        phoneEdit: EditText,
        emailEdit: EditText,
        passwordEdit: EditText
    ) : this(
        0, termsCheckbox, cityEdit, selectedCountryRef, countrySpinner, countryCodeSpinner, shopNameEdit,
        phoneEdit, emailEdit, passwordEdit, fragment, countryCodesList
    )

    override fun onClick(v: View) {
        // Any mode other than 0 runs the consent toggle branch.
        when (mode) {
            0 -> {
                // Each cast would throw if a slot held another type, but mode 0 is only set by the
                // register constructor, which fills these slots with exactly these types.
                val selectedCountryRefLocal = selectedCountryRef as Ref.ObjectRef<String>
                val countrySpinnerLocal = countrySpinner as Spinner
                val shopNameEditLocal = shopNameEdit as EditText
                val fragmentLocal = fragment as RegisterFragment
                val countryCodesListLocal = countryCodesList as ArrayList<String>
                val countryCodeSpinnerLocal = countryCodeSpinner as Spinner
                val phoneEditLocal = phoneEdit as EditText
                val emailEditLocal = emailEdit as EditText
                val passwordEditLocal = passwordEdit as EditText

                val countryItems = CountryCatalog.getStates(selectedCountryRefLocal.element)
                // The region list depends on the chosen country. A spinner with no selection
                // reports -1, which getOrNull maps to null, so selectedCode becomes empty and the
                // address join later drops it.
                val selectedCode = countryItems.getOrNull(countrySpinnerLocal.selectedItemPosition) ?: ""
                val rawCity = cityEdit.inputText()
                val rawShopName = shopNameEditLocal.inputText()

                val shopNameValidation = InputValidator.validateShopName(rawShopName)
                // EmptyCategoryPresets stands for a passing result. Any other result is cast to
                // InvalidResult for its reason, so a validator returning a third type would throw
                // here.
                if (shopNameValidation !is EmptyCategoryPresets) {
                    val alertBuilder = MaterialAlertDialogBuilder(fragmentLocal.requireContext())
                    alertBuilder.setTitle("Shop details required")
                    alertBuilder.setMessage((shopNameValidation as InvalidResult).reason)
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.show()
                    return
                }
                if (rawCity.isBlank()) {
                    val alertBuilder = MaterialAlertDialogBuilder(fragmentLocal.requireContext())
                    alertBuilder.setTitle("Shop details required")
                    alertBuilder.setMessage("Please enter your City / District.")
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.show()
                    return
                }
                val checkbox = termsCheckbox
                // The "I Agree" button is given DialogClickListener with this checkbox, but this
                // click still ends at the return below, so the form is only submitted on a later
                // click.
                if (!checkbox.isChecked) {
                    val alertBuilder = MaterialAlertDialogBuilder(fragmentLocal.requireContext())
                    alertBuilder.setTitle("Terms & Conditions")
                    alertBuilder.setMessage("Please agree to our Terms & Conditions and Privacy Policy to create your account.")
                    alertBuilder.setPositiveButton(
                        "I Agree",
                        DialogClickListener(checkbox, 0)
                    )
                    alertBuilder.setNegativeButton("Cancel", null)
                    alertBuilder.show()
                    return
                }

                // City, region and country, skipping blank parts.
                val address = listOf(rawCity.trim(), selectedCode.trim(), selectedCountryRefLocal.element.trim())
                    .filter { !it.isBlank() }
                    .joinToString(", ")
                // Only the text after the last space is kept, so an entry such as "🇬🇧 +44"
                // gives "+44"; when there is no entry at the selected position, the fixed "+91" is
                // used.
                val countryCode = countryCodesListLocal.getOrNull(countryCodeSpinnerLocal.selectedItemPosition)
                    ?.substringAfterLast(" ") ?: "+91"

                var phoneNumber = phoneEditLocal.inputText()
                // A number typed with its own leading plus is kept as is; otherwise the prefix and
                // a space are prepended, so "98765 43210" becomes "+44 98765 43210".
                if (!phoneNumber.startsWith("+")) {
                    phoneNumber = countryCode + " " + phoneNumber
                }

                val vm = fragmentLocal.viewModel
                val email = emailEditLocal.inputText().lowercase()
                // The password is trimmed before the length check, so surrounding spaces do not
                // count toward the 8-character minimum.
                val password = passwordEditLocal.text.toString().trim()
                val country = selectedCountryRefLocal.element
                // From here on, errors are shown through this state rather than a dialog. Each
                // branch stops at the first failure, checking email, password, shop name, owner
                // name and phone in that order.
                val state = vm._state
                val normalizedEmail = email.trim().lowercase()

                val emailValidation = InputValidator.validateEmail(normalizedEmail)
                if (emailValidation !is EmptyCategoryPresets) {
                    state.value = state.value.copy(errorMessage = (emailValidation as InvalidResult).reason)
                } else if (password.isBlank()) {
                    state.value = state.value.copy(errorMessage = "Please enter your password.")
                } else if (password.length < 8) {
                    state.value = state.value.copy(errorMessage = "Password must be at least 8 characters.")
                } else {
                    val shopValidation = InputValidator.validateShopName(rawShopName)
                    if (shopValidation !is EmptyCategoryPresets) {
                        state.value = state.value.copy(errorMessage = (shopValidation as InvalidResult).reason)
                    } else {
                        // The owner rules run on the trimmed rawShopName and stop at the first one
                        // that fails; for example, "A1" has length 2 but only one letter, so it
                        // fails the alphabetic rule.
                        val ownerName = rawShopName.trim()
                        val ownerValidation = if (ownerName.isBlank()) {
                            InvalidResult("Please enter the store owner's name.")
                        } else if (ownerName.length < 2) {
                            InvalidResult("Owner name must be at least 2 characters long.")
                        } else if (ownerName.count { it.isLetter() } < 2) {
                            InvalidResult("Owner name must contain real alphabetic characters.")
                        } else if (InputValidator.placeholderOwnerNames.contains(ownerName.lowercase())) {
                            InvalidResult("Please enter the genuine owner or proprietor name.")
                        } else {
                            EmptyCategoryPresets.INSTANCE
                        }
                        if (ownerValidation !is EmptyCategoryPresets) {
                            state.value = state.value.copy(errorMessage = (ownerValidation as InvalidResult).reason)
                        } else {
                            // Checked after the prefix step, so the number validated is exactly
                            // the one submitted, including any prefix added above.
                            val phoneValidation = InputValidator.validatePhone(phoneNumber, country)
                            if (phoneValidation !is EmptyCategoryPresets) {
                                state.value = state.value.copy(errorMessage = (phoneValidation as InvalidResult).reason)
                            } else {
                                // Launched in the view model's scope, so the submission keeps
                                // running after this click returns and is cancelled with the view
                                // model; rawShopName fills both the shop and owner arguments.
                                vm.viewModelScope.launch(
                                    block = RegisterSubmitTask(
                                        vm, normalizedEmail, password, rawShopName, rawShopName,
                                        phoneNumber, address, country
                                    )
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                // Reads the views back from the slots the consent constructor filled;
                // termsCheckboxLocal holds the consentCheckbox argument and offersGroupLocal the
                // PrivacyDataFragment.
                val autoAcceptCheckbox = selectedCountryRef as MaterialCheckBox
                val termsCheckboxLocal = countrySpinner as MaterialCheckBox
                val sectionTop = countryCodeSpinner as LinearLayout
                val sectionMiddle = shopNameEdit as LinearLayout
                val sectionBottom = phoneEdit as LinearLayout
                val offersGroupLocal = passwordEdit as PrivacyDataFragment
                val privacyDetailsText = fragment as TextView
                val saveBtn = countryCodesList as MaterialButton
                val currentTerms = termsCheckbox
                // Checks all boxes unless all are already checked, then clears them.
                val newState = !(currentTerms.isChecked && autoAcceptCheckbox.isChecked && termsCheckboxLocal.isChecked)
                // With all three boxes checked, newState is false and all three clear; with any
                // one unchecked, it is true and all three become checked.
                currentTerms.isChecked = newState
                autoAcceptCheckbox.isChecked = newState
                termsCheckboxLocal.isChecked = newState
                // Runs only after all three boxes are set, so it receives their final states.
                PrivacyDataFragment.updateCategoryViews(
                    cityEdit, sectionTop, sectionMiddle, sectionBottom, emailEdit, privacyDetailsText, offersGroupLocal, saveBtn, currentTerms, autoAcceptCheckbox, termsCheckboxLocal
                )
            }
        }
    }
}
