/*
 * Runs a two-step sign-up screen. Step 1 collects email, password and a phone number with a
 * dial-code spinner; step 2 collects shop name, city, state and acceptance of the terms.
 * onViewCreated finds every view and passes them, along with the shared selectedCountry holder and
 * the dial-code list, to listener objects, and the companion functions hold the logic those
 * listeners and the screen share. The dial code picked sets the phone hint, the digit limit and
 * the states offered. Showing step 2 may start location detection, which first asks for location
 * permission when none is granted.
 */
package com.oblelin.datafleepos.ui.auth

import app.activitytasks.HiltFragment
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.auth.CallbackDispatcher
import app.auth.CheckBoxToggleListener
import app.auth.ActionClickListener
import app.auth.Box
import app.auth.DispatchingClickListener
import app.auth.FormClickListener
import app.auth.FormClickListener2
import app.auth.FormTextWatcher
import app.auth.ImeActionListener
import app.auth.KeyboardInsetsListener
import app.auth.LegalLinkSpan
import app.auth.LifecycleLaunchBlock
import app.auth.locationAutoFill
import app.auth.PhoneNumberInputFilter
import app.auth.RegisterClickListener
import app.auth.RegisterRetryAction
import app.auth.RegisterViewModel
import app.auth.ScrollOnFocusListener
import com.oblelin.pos.R
import com.google.android.material.checkbox.MaterialCheckBox
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.launch
import app.coroutine.CountryCatalog
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Hilt entry point, so the RegisterViewModel obtained through viewModels() can receive injected
 * dependencies; the layout is inflated from the id passed to the Fragment constructor.
 */
@AndroidEntryPoint
class RegisterFragment : HiltFragment(R.layout.fragment_register) {

    val viewModel: RegisterViewModel by viewModels()
    /**
     * Written only through setDetectingLocation; launchLocationDetection returns without starting
     * anything while it is true, so repeated taps or step changes do not stack detections.
     */
    var isDetectingLocation: Boolean = false
    /**
     * Set by detectLocation just before it asks for permission, holding the views and state of the
     * detection that is waiting on that request.
     */
    var locationCallback: RegisterRetryAction? = null
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created; detectLocation launches it with both location permissions.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
            @Suppress("UNCHECKED_CAST") (CallbackDispatcher(this, 0) as ActivityResultCallback<Map<String, Boolean>>))

    /**
     * Written by showStep with the step it shows.
     */
    var currentStep = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val step1Container = view.findViewById<android.widget.LinearLayout>(R.id.step_1_account_container)
        val step2Container = view.findViewById<android.widget.LinearLayout>(R.id.step_2_shop_container)
        val buttonBack = view.findViewById<ImageView>(R.id.button_back_register)
        val registerScrollView = view.findViewById<ScrollView>(R.id.register_scroll_view)
        // The root view itself serves as the spacer; its bottom padding is read here, before any
        // inset listener runs, so the listener receives the padding from before any keyboard inset
        // was applied.
        val keyboardInsetSpacer = view
        val originalPadding = keyboardInsetSpacer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            KeyboardInsetsListener(originalPadding, this, registerScrollView, keyboardInsetSpacer)
        )

        val inputEmail = view.findViewById<EditText>(R.id.input_register_email)
        val inputPassword = view.findViewById<EditText>(R.id.input_register_password)
        val inputConfirmPassword = view.findViewById<EditText>(R.id.input_register_confirm_password)
        val textPasswordMatch = view.findViewById<TextView>(R.id.text_password_match)
        val textPasswordStrength = view.findViewById<TextView>(R.id.text_password_strength)
        val seg1 = view.findViewById<View>(R.id.meter_seg_1)
        val seg2 = view.findViewById<View>(R.id.meter_seg_2)
        val seg3 = view.findViewById<View>(R.id.meter_seg_3)
        val seg4 = view.findViewById<View>(R.id.meter_seg_4)
        val checkLength = view.findViewById<TextView>(R.id.check_length)
        val checkNumber = view.findViewById<TextView>(R.id.check_number)
        val checkSpecial = view.findViewById<TextView>(R.id.check_special)

        val spinnerPhoneCode = view.findViewById<Spinner>(R.id.spinner_register_phone_code)
        val inputPhone = view.findViewById<EditText>(R.id.input_register_phone)

        val buttonStep1Continue = view.findViewById<Button>(R.id.button_step_1_continue)
        val linkBackToLogin = view.findViewById<TextView>(R.id.link_back_to_login)

        val inputShopName = view.findViewById<EditText>(R.id.input_register_shop_name)
        val inputCity = view.findViewById<EditText>(R.id.input_register_city)
        val spinnerState = view.findViewById<Spinner>(R.id.spinner_register_state)
        val checkboxTerms = view.findViewById<MaterialCheckBox>(R.id.checkbox_terms)
        val textTermsAgreement = view.findViewById<TextView>(R.id.text_terms_agreement)
        val layoutTermsAgreement = view.findViewById<View>(R.id.layout_terms_agreement)
        val buttonRegister = view.findViewById<Button>(R.id.button_register)

        val buttonAutoDetectLocation = view.findViewById<android.widget.LinearLayout>(R.id.button_auto_detect_location)
        val progressDetectLocation = view.findViewById<ProgressBar>(R.id.progress_detect_location)
        val iconDetectLocation = view.findViewById<ImageView>(R.id.icon_detect_location)
        val textDetectLocation = view.findViewById<TextView>(R.id.text_detect_location)

        val registerLoadingOverlay = view.findViewById<View>(R.id.register_loading_overlay)
        val registerOverlayProgress = view.findViewById<View>(R.id.register_overlay_progress)
        val registerLoadingTitle = view.findViewById<TextView>(R.id.register_loading_title)
        val registerLoadingSubtitle = view.findViewById<TextView>(R.id.register_loading_subtitle)

        // Shared with the listeners below, which update it when the country changes
        val selectedCountry = ObjectRef<String>()
        // Starts as India so the holder has a value before the detected default replaces it a few
        // lines below.
        selectedCountry.element = "India"

        // Phone code spinner
        val phoneCodes = ArrayList(countries.map { it.second })

        val phoneCodeAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_phone_code_selected,
            phoneCodes
        )
        phoneCodeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerPhoneCode.adapter = phoneCodeAdapter

        // Preselect the dial code of the detected country
        val deviceCountryCode = CountryCatalog.detectCountryCode(requireContext())
        val deviceDialCode = if (countryToDialCode.containsKey(deviceCountryCode)) deviceCountryCode else null
        val defaultIndex = phoneCodes.indexOf(countryToDialCode[deviceDialCode])
        val selectedPhoneCodeIndex = if (defaultIndex >= 0) defaultIndex else 0
        spinnerPhoneCode.setSelection(selectedPhoneCodeIndex)
        // The fallback label only matters if phoneCodes were empty, since the index is otherwise
        // within range.
        val selectedPhoneCode = phoneCodes.getOrNull(selectedPhoneCodeIndex) ?: "🇮🇳 +91"
        val defaultCountry = dialCodeToCountryName[selectedPhoneCode] ?: "India"
        selectedCountry.element = defaultCountry
        // An empty selectedState leaves no match, so the first state of the default country is
        // selected.
        bindStateSpinner(inputPhone, view, spinnerState, this, defaultCountry, "")

        // Limit the phone number length by dial code
        applyPhoneLengthFilter(inputPhone, phoneCodes, spinnerPhoneCode, selectedCountry)

        // IME action on phone triggers Continue
        inputPhone.setOnEditorActionListener(ImeActionListener(buttonStep1Continue, 0))

        // Phone code selection
        spinnerPhoneCode.onItemSelectedListener = Box(phoneCodes, selectedCountry, inputPhone, view, spinnerState, this, spinnerPhoneCode)

        // Auto-detect location button
        buttonAutoDetectLocation.setOnClickListener(
            FormClickListener(
                this,
                inputCity,
                selectedCountry,
                progressDetectLocation,
                iconDetectLocation,
                textDetectLocation,
                buttonAutoDetectLocation,
                phoneCodes,
                spinnerPhoneCode,
                inputPhone,
                view,
                spinnerState
            ))

        // Password strength and match feedback
        inputPassword.addTextChangedListener(
            FormTextWatcher(
                checkLength,
                checkNumber,
                checkSpecial,
                textPasswordStrength,
                seg1,
                seg2,
                seg3,
                seg4,
                inputPassword,
                inputConfirmPassword,
                textPasswordMatch
            ))
        // The password watcher also receives the confirm field and match view, and this one
        // receives the password field, so the match indicator has both values whichever of the two
        // fields is edited.
        inputConfirmPassword.addTextChangedListener(FormTextWatcher(inputPassword, textPasswordMatch, 0))

        // Every text input on both steps gets the same scroll-on-focus listener, built with the
        // scroll view and the step 1 Continue button.
        for (input in listOf(inputEmail, inputPassword, inputConfirmPassword, inputPhone, inputShopName, inputCity)) {
            input.setOnFocusChangeListener(ScrollOnFocusListener(registerScrollView, buttonStep1Continue))
        }

        // Build Agreement Span
        val isZh = Locale.getDefault().language.equals("zh", ignoreCase = true)
        val agreeText = if (isZh) "我已阅读并同意 服务协议 与 隐私政策" else "I agree to the Terms & Conditions and Privacy Policy"
        val spannable = SpannableString(agreeText)
        val termsStr = if (isZh) "服务协议" else "Terms & Conditions"
        val privacyStr = if (isZh) "隐私政策" else "Privacy Policy"

        // The >= 0 guards skip a span whose word is not found, since setSpan with a start of -1
        // would throw.
        val indexTerms = agreeText.indexOf(termsStr)
        if (indexTerms >= 0) {
            spannable.setSpan(
                LegalLinkSpan(this, termsStr, 1),
                indexTerms,
                indexTerms + termsStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val indexPrivacy = agreeText.indexOf(privacyStr)
        if (indexPrivacy >= 0) {
            // The privacy link gets 0 and the terms link gets 1 as the third LegalLinkSpan
            // argument, so the two spans are told apart by that value as well as their text.
            spannable.setSpan(
                LegalLinkSpan(this, privacyStr, 0),
                indexPrivacy,
                indexPrivacy + privacyStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        textTermsAgreement.text = spannable
        // LinkMovementMethod routes taps on the text to its clickable spans, and the transparent
        // highlight hides the tint a pressed link would otherwise show.
        textTermsAgreement.movementMethod = LinkMovementMethod.getInstance()
        textTermsAgreement.highlightColor = Color.TRANSPARENT

        // Terms checkbox container click listener
        layoutTermsAgreement.setOnClickListener(
            CheckBoxToggleListener(
                checkboxTerms,
                0
            ))

        // Back button
        buttonBack.setOnClickListener(
            RegisterClickListener(
                this,
                step1Container,
                step2Container,
                phoneCodes,
                spinnerPhoneCode,
                selectedCountry,
                inputCity,
                inputPhone,
                view,
                spinnerState,
                progressDetectLocation,
                iconDetectLocation,
                textDetectLocation,
                buttonAutoDetectLocation
            ))

        // Step 1 Continue
        buttonStep1Continue.setOnClickListener(
            ActionClickListener(
                inputEmail,
                inputPassword,
                inputPhone,
                phoneCodes,
                spinnerPhoneCode,
                this,
                inputConfirmPassword
            ))

        // Receives every field from both steps, because registration needs the account, phone and
        // shop data together.
        buttonRegister.setOnClickListener(
            FormClickListener2(
                selectedCountry,
                spinnerState,
                inputCity,
                inputShopName,
                this,
                checkboxTerms,
                phoneCodes,
                spinnerPhoneCode,
                inputPhone,
                inputEmail,
                inputPassword
            ))

        linkBackToLogin.setOnClickListener(DispatchingClickListener(this, 0))

        // Wire loading state
        viewLifecycleOwner.lifecycleScope.launch(
            block = LifecycleLaunchBlock(
                this@RegisterFragment,
                registerLoadingOverlay,
                registerOverlayProgress,
                registerLoadingTitle,
                registerLoadingSubtitle,
                buttonRegister,
                step1Container,
                step2Container,
                phoneCodes,
                spinnerPhoneCode,
                selectedCountry,
                inputCity,
                inputPhone,
                view,
                spinnerState,
                progressDetectLocation,
                iconDetectLocation,
                textDetectLocation,
                buttonAutoDetectLocation,
                inputEmail,
                inputPassword,
                null
            )
        )
    }

    companion object {
        /**
         * Each entry is ISO country code, flagged dial-code label, English name; the list order is
         * the spinner order, and India comes first, which makes it the fallback at index 0.
         */
        val countries = listOf(
            Triple("IN", "🇮🇳 +91", "India"),
            Triple("US", "🇺🇸 +1", "United States"),
            Triple("GB", "🇬🇧 +44", "United Kingdom"),
            Triple("CA", "🇨🇦 +1", "Canada"),
            Triple("AU", "🇦🇺 +61", "Australia"),
            Triple("DE", "🇩🇪 +49", "Germany"),
            Triple("FR", "🇫🇷 +33", "France"),
            Triple("ES", "🇪🇸 +34", "Spain"),
            Triple("IT", "🇮🇹 +39", "Italy"),
            Triple("CN", "🇨🇳 +86", "China"),
            Triple("HK", "🇭🇰 +852", "Hong Kong"),
            Triple("TW", "🇹🇼 +886", "Taiwan"),
            Triple("JP", "🇯🇵 +81", "Japan"),
            Triple("KR", "🇰🇷 +82", "South Korea"),
            Triple("SG", "🇸🇬 +65", "Singapore"),
            Triple("MY", "🇲🇾 +60", "Malaysia"),
            Triple("ID", "🇮🇩 +62", "Indonesia"),
            Triple("PH", "🇵🇭 +63", "Philippines"),
            Triple("TH", "🇹🇭 +66", "Thailand"),
            Triple("VN", "🇻🇳 +84", "Vietnam"),
            Triple("AE", "🇦🇪 +971", "United Arab Emirates"),
            Triple("SA", "🇸🇦 +966", "Saudi Arabia"),
            Triple("QA", "🇶🇦 +974", "Qatar"),
            Triple("KW", "🇰🇼 +965", "Kuwait"),
            Triple("OM", "🇴🇲 +968", "Oman"),
            Triple("BH", "🇧🇭 +973", "Bahrain"),
            Triple("NL", "🇳🇱 +31", "Netherlands"),
            Triple("CH", "🇨🇭 +41", "Switzerland"),
            Triple("SE", "🇸🇪 +46", "Sweden"),
            Triple("NO", "🇳🇴 +47", "Norway"),
            Triple("IE", "🇮🇪 +353", "Ireland"),
            Triple("BR", "🇧🇷 +55", "Brazil"),
            Triple("MX", "🇲🇽 +52", "Mexico"),
            Triple("ZA", "🇿🇦 +27", "South Africa"),
            Triple("NZ", "🇳🇿 +64", "New Zealand"),
            Triple("PK", "🇵🇰 +92", "Pakistan"),
            Triple("BD", "🇧🇩 +880", "Bangladesh"),
            Triple("LK", "🇱🇰 +94", "Sri Lanka"),
            Triple("NP", "🇳🇵 +977", "Nepal"),
            Triple("NG", "🇳🇬 +234", "Nigeria"),
            Triple("KE", "🇰🇪 +254", "Kenya"),
            Triple("EG", "🇪🇬 +20", "Egypt"),
            Triple("TR", "🇹🇷 +90", "Turkey"),
        )

        /**
         * ISO code to dial-code label, used to check whether a detected device code is one this
         * screen supports.
         */
        val countryToDialCode = LinkedHashMap<String, String>().apply {
            countries.forEach { put(it.first, it.second) }
        }

        /**
         * Dial-code label to English name; because labels carry the flag, "🇺🇸 +1" and "🇨🇦 +1" stay
         * separate keys, mapping to United States and Canada.
         */
        val dialCodeToCountryName = LinkedHashMap<String, String>().apply {
            countries.forEach { put(it.second, it.third) }
        }

        /**
         * Despite its name, this maps lowercased names to the dial-code label, e.g. "united
         * states" to "🇺🇸 +1"; Locale.ROOT keeps lowercasing independent of the device language.
         */
        val countryNameToCode = LinkedHashMap<String, String>().apply {
            countries.forEach { put(it.third.lowercase(Locale.ROOT), it.second) }
        }

        // Applies the country's phone hint and state label and fills the state spinner
        @JvmStatic
        fun bindStateSpinner(
            phoneInput: EditText,
            root: View,
            stateSpinner: Spinner,
            fragment: RegisterFragment,
            country: String,
            selectedState: String
        ) {
            // Supplies the phone hint and state label text for the given country name.
            val regionFormat = CurrencyFormatter.createProfile(country)
            phoneInput.hint = regionFormat.phoneSample
            // findViewById returns null when the layout has no such label, hence the null checks
            // before each use.
            val stateLabel = root.findViewById<TextView>(R.id.label_register_state)
            if (stateLabel != null) {
                stateLabel.text = regionFormat.stateLabel
            }
            // A new adapter is set even when the list is empty, so the spinner never keeps the
            // states of the previous country.
            val states = CountryCatalog.getStates(country)
            val empty = states.isEmpty()
            stateSpinner.visibility = if (!empty) View.VISIBLE else View.GONE
            if (stateLabel != null) {
                stateLabel.visibility = if (!empty) View.VISIBLE else View.GONE
            }
            val stateAdapter = ArrayAdapter(fragment.requireContext(), R.layout.item_spinner_selected, states)
            stateAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
            stateSpinner.adapter = stateAdapter
            // The first state that equals selectedState ignoring case wins, or else the first that
            // contains it. Example: "south wales" matches "New South Wales". A blank selectedState
            // skips containment and matches nothing, so index 0 is chosen. An exact match
            // anywhere in the list beats an earlier partial one.
            val exactIndex = states.indexOfFirst { it.equals(selectedState, ignoreCase = true) }
            val matchIndex = if (exactIndex >= 0) exactIndex else states.indexOfFirst {
                !selectedState.isBlank() && it.contains(selectedState, ignoreCase = true)
            }
            val selection = if (matchIndex >= 0) matchIndex else 0
            // Selection is set only when there are states, as position 0 does not exist in an
            // empty adapter.
            if (!empty) {
                stateSpinner.setSelection(selection)
            }
        }

        @JvmStatic
        fun setDetectingLocation(
            fragment: RegisterFragment,
            progress: ProgressBar,
            icon: ImageView,
            label: TextView,
            button: LinearLayout,
            detecting: Boolean
        ) {
            // Keeps the fragment flag and the visuals in step: the spinner replaces the icon, the
            // label changes, and the button is disabled while detecting.
            fragment.isDetectingLocation = detecting
            progress.visibility = if (detecting) View.VISIBLE else View.GONE
            icon.visibility = if (!detecting) View.VISIBLE else View.GONE
            label.text = if (detecting) "Detecting..." else "Auto-detect"
            button.isEnabled = !detecting
        }

        @JvmStatic
        fun selectPhoneCodeForCountry(phoneCodes: ArrayList<String>, spinner: Spinner, countryName: String) {
            // Trimming and lowercasing let " India " find the "india" key; a name not in the
            // table, or a label not in phoneCodes, leaves the spinner unchanged.
            val key = countryName.trim().lowercase(Locale.ROOT)
            val phoneCode = countryNameToCode[key]
            if (phoneCode != null) {
                val index = phoneCodes.indexOf(phoneCode)
                if (index >= 0) {
                    spinner.setSelection(index)
                }
            }
        }

        @JvmStatic
        fun updatePasswordMatch(password: String, confirmPassword: String, matchView: TextView) {
            // An empty confirm field hides the indicator; otherwise the two strings are compared
            // exactly, so case differences count as a mismatch.
            if (confirmPassword.length == 0) {
                matchView.visibility = View.GONE
                return
            }
            matchView.visibility = View.VISIBLE
            if (password == confirmPassword) {
                matchView.text = "\u2713 Passwords match"
                matchView.setTextColor(Color.parseColor("#16A34A"))
                return
            }
            matchView.text = "\u2715 Passwords do not match"
            matchView.setTextColor(Color.parseColor("#E11D48"))
        }

        // Indian numbers are limited to 10 digits, all others to 15
        @JvmStatic
        fun applyPhoneLengthFilter(
            phoneInput: EditText,
            phoneCodes: ArrayList<String>,
            spinner: Spinner,
            selectedCountry: ObjectRef<String>
        ) {
            // With nothing selected the position is -1, getOrNull gives null, and the India label
            // is assumed. Example: "🇺🇸 +1" with United States gives 15. The OR means a
            // selectedCountry still saying India keeps the 10-digit limit whatever label the
            // spinner shows.
            val phoneCode = phoneCodes.getOrNull(spinner.selectedItemPosition)
            val isIndia = (phoneCode ?: "🇮🇳 +91").contains("+91") ||
                selectedCountry.element.equals("India", ignoreCase = true)
            val maxLength = if (isIndia) 10 else 15
            // Assigning filters replaces every filter already on the field, including any length
            // limit from the layout, so only this filter applies.
            phoneInput.filters = arrayOf<InputFilter>(PhoneNumberInputFilter(isIndia, maxLength))
        }

        @JvmStatic
        fun launchLocationDetection(
            fragment: RegisterFragment,
            cityInput: EditText,
            selectedCountry: ObjectRef<String>,
            progress: ProgressBar,
            icon: ImageView,
            label: TextView,
            button: LinearLayout,
            phoneCodes: ArrayList<String>,
            spinner: Spinner,
            phoneInput: EditText,
            root: View,
            stateSpinner: Spinner,
            fromUser: Boolean
        ) {
            // Ignores the call while a detection is running, so only one detection coroutine is
            // started at a time.
            if (fragment.isDetectingLocation) {
                return
            }
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                locationAutoFill(
                    fragment,
                    cityInput,
                    selectedCountry,
                    fromUser,
                    progress,
                    icon,
                    label,
                    button,
                    phoneCodes,
                    spinner,
                    phoneInput,
                    root,
                    stateSpinner
                )
            }
        }

        @JvmStatic
        fun showStep(
            fragment: RegisterFragment,
            step1Container: LinearLayout,
            step2Container: LinearLayout,
            phoneCodes: ArrayList<String>,
            spinner: Spinner,
            selectedCountry: ObjectRef<String>,
            cityInput: EditText,
            phoneInput: EditText,
            root: View,
            stateSpinner: Spinner,
            progress: ProgressBar,
            icon: ImageView,
            label: TextView,
            detectButton: LinearLayout,
            step: Int
        ) {
            // currentStep is written for every step, before the branch.
            fragment.currentStep = step
            // Only 1 shows the first step; any other value is handled as step 2.
            if (step == 1) {
                step1Container.visibility = View.VISIBLE
                step2Container.visibility = View.GONE
                return
            }
            step1Container.visibility = View.GONE
            step2Container.visibility = View.VISIBLE
            // The country is read again from the spinner each time step 2 opens, overwriting
            // selectedCountry and rebinding the states with no preselection.
            val phoneCode = phoneCodes.getOrNull(spinner.selectedItemPosition) ?: "🇮🇳 +91"
            val country = dialCodeToCountryName[phoneCode] ?: "India"
            selectedCountry.element = country
            bindStateSpinner(phoneInput, root, stateSpinner, fragment, country, "")
            val selectedCountryCode = CurrencyFormatter.countryCode(selectedCountry.element)
            val detectedCode = CountryCatalog.detectCountryCode(fragment.requireContext())
            // A detected code not in the table becomes an empty string, which turns off the
            // country comparison below.
            val knownDetectedCode = (if (countryToDialCode.containsKey(detectedCode)) detectedCode else null) ?: ""
            // Auto-detect only when the city is empty and the chosen country matches the detected one
            val cityText = cityInput.text
            // Detection is skipped when the city already has text, or when a supported detected
            // code differs from the chosen country's code. An unsupported detected code, with an
            // empty city, lets detection run.
            if ((cityText != null && !cityText.isBlank()) ||
                (!knownDetectedCode.isBlank() && !selectedCountryCode.equals(knownDetectedCode, ignoreCase = true))
            ) {
                return
            }
            // Passes fromUser as false because this detection starts from the step change, not a
            // tap.
            detectLocation(
                fragment, cityInput, selectedCountry, progress, icon, label, detectButton,
                phoneCodes, spinner, phoneInput, root, stateSpinner, false
            )
        }

        // Requests location permission first if neither coarse nor fine location is granted
        @JvmStatic
        fun detectLocation(
            fragment: RegisterFragment,
            cityInput: EditText,
            selectedCountry: ObjectRef<String>,
            progress: ProgressBar,
            icon: ImageView,
            label: TextView,
            button: LinearLayout,
            phoneCodes: ArrayList<String>,
            spinner: Spinner,
            phoneInput: EditText,
            root: View,
            stateSpinner: Spinner,
            fromUser: Boolean
        ) {
            val context: Context = fragment.requireContext()
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) for a granted permission; either
            // coarse or fine is enough to proceed.
            val coarseGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0
            val fineGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
            if (!coarseGranted && !fineGranted) {
                // Stored before the request is launched, since the permission result comes back
                // later through permissionLauncher rather than to this call.
                fragment.locationCallback = RegisterRetryAction(
                    fragment, cityInput, selectedCountry, progress, icon, label, button,
                    phoneCodes, spinner, phoneInput, root, stateSpinner
                )
                // Both permissions are requested together; this call then returns without
                // detecting, so any detection after the request depends on how the result is
                // handled.
                fragment.permissionLauncher.launch(
                    arrayOf(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                )
                return
            }
            // Permission is already held, so detection starts at once with the caller's fromUser
            // value.
            launchLocationDetection(
                fragment, cityInput, selectedCountry, progress, icon, label, button,
                phoneCodes, spinner, phoneInput, root, stateSpinner, fromUser
            )
        }
    }
}
