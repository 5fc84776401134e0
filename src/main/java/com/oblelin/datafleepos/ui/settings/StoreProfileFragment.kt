/*
 * Shows and edits the store profile: shop details, logo, language, business type, order mode and
 * the kiosk and QR menu switches. onViewCreated looks up the widgets, fills the spinners and
 * attaches listeners, then collects the stored settings and copies each emission into the form.
 * Each emission calls refreshFormState, which narrows the allowed order modes to the selected
 * business type and sets each switch's enabled state, checked state and label. Saving goes through
 * saveStoreProfile, which turns spinner positions into codes and passes everything to the view
 * model. The fields below are state shared between the fragment, the flow collector and the
 * listener objects it creates.
 */
package com.oblelin.datafleepos.ui.settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.auth.HiltFragmentBase
import app.auth.MultiActionClickListener
import app.menu.QrCodeGenerator
import app.businessrules.isOrderModeAllowed
import app.businessrules.isRestaurant
import app.onboarding.coroutines.BusinessType
import app.onboarding.coroutines.OrderMode
import app.pos.ui.SettingsToggleListener
import app.printer.PrinterManager
import app.repository.LicenseRepository
import app.settings.ui.LanguageOption
import app.settings.ui.SettingsViewModel
import app.settings.ui.SpinnerItemSelectedListener
import app.settings.ui.StoreLogoPickHandler
import app.settings.ui.StoreLogoResultHandler
import app.settings.ui.StoreProfileBackCallback
import app.settings.ui.StoreProfileClickListener
import app.settings.ui.StoreProfileSaveClickListener
import app.settings.ui.StoreSettingsUpdater
import com.oblelin.datafleepos.ui.onboarding.OnboardingOrderModeFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment
import com.oblelin.pos.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

@AndroidEntryPoint
class StoreProfileFragment : HiltFragmentBase(5) {

    companion object {
        @JvmField
        val selfOrderModes = listOf("self_order", "customer_billing")
        @JvmField
        val qrMenuModes = listOf("qr_mobile", "hybrid")

        @JvmStatic
        fun saveStoreProfile(
            editShopName: EditText,
            editOwnerName: EditText,
            editContactPhone: EditText,
            editContactEmail: EditText,
            editTagline: EditText,
            editBusinessLicense: EditText,
            editAddress: EditText,
            editCity: EditText,
            editState: EditText,
            editPostalCode: EditText,
            spinnerLanguage: Spinner,
            spinnerBusinessType: Spinner,
            spinnerOrderMode: Spinner,
            kioskQrPaymentSwitch: SwitchCompat,
            qrMenuSwitch: SwitchCompat,
            fragment: StoreProfileFragment,
            languageOptions: List<LanguageOption>,
            businessTypeOptions: List<BusinessType>
        ) {
            // Every language option is saved with an empty language code.
            val appLanguage = languageOptions.getOrNull(spinnerLanguage.selectedItemPosition)?.let { "" } ?: ""
            // A spinner with no selection reports position -1, and getOrNull turns that into null,
            // so businessType falls back to an empty string instead of throwing.
            val businessType = businessTypeOptions.getOrNull(spinnerBusinessType.selectedItemPosition)?.key ?: ""
            // The position is looked up in the fragment's orderModes list, which refreshFormState
            // may have narrowed, not in the full list of order modes. An out-of-range position
            // saves "staff_billing".
            val orderMode = fragment.orderModes.getOrNull(spinnerOrderMode.selectedItemPosition)?.key
                ?: "staff_billing"
            fragment.viewModel.updateSettings(
                StoreSettingsUpdater(
                    editShopName,
                    editOwnerName,
                    editContactPhone,
                    editContactEmail,
                    editTagline,
                    editBusinessLicense,
                    editAddress,
                    editCity,
                    editState,
                    editPostalCode,
                    fragment,
                    kioskQrPaymentSwitch,
                    qrMenuSwitch,
                    appLanguage,
                    businessType,
                    orderMode
                )
            )
        }
    }

    /**
     * The viewModels() delegate creates the view model lazily on first access and scopes it to
     * this fragment.
     */
    val viewModel: SettingsViewModel by viewModels()

    @Inject lateinit var settingsStore: LicenseRepository
    @Inject lateinit var uploadHandler: PrinterManager

    /**
     * Both flags are cleared after every emission of license data, so freshly loaded values count
     * as unchanged.
     */
    var pendingSave = false
    var hasUnsavedChanges = false
    /**
     * Holds the order modes that the order-mode spinner positions refer to. It is rebuilt in place
     * by refreshFormState, so positions must always be read against its current contents.
     */
    var orderModes = ArrayList<OrderMode>()

    /**
     * Copy of the stored QR menu flag, used by refreshFormState to decide the QR switch state
     * without reading the data again.
     */
    var qrMenuEnabled = false
    /**
     * Stays null until the first license emission. Until then refreshFormState always hides the
     * poster container.
     */
    var qrPosterUrl: String? = null
    /**
     * Re-entrancy guard for refreshFormState. It is true only while that method is running.
     */
    var isRefreshing = false
    /**
     * Records the stored business type code, or an empty string when the stored value is null,
     * independent of what the spinner shows.
     */
    var lastBusinessType = ""
    var logoUri = ""
    /**
     * Activity result launchers must be registered before the fragment is created, so both are
     * initialised as properties rather than in onViewCreated.
     */
    val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
        StoreLogoPickHandler(this)
    )

    val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        StoreLogoResultHandler(this)
    )

    /** The shop name the QR menu poster carries: the name as typed in the form. */
    val qrPosterLabel: String
        get() = view?.findViewById<EditText>(R.id.input_shop_name)?.text?.toString()?.trim().orEmpty()

    /**
     * Draws the QR menu poster for [url] under [label], writes it as a PNG to the cache and offers
     * it to share apps through the FileProvider [authority].
     */
    suspend fun exportQrPosterAdapter(label: String, url: String, context: Context, authority: String) {
        val file = withContext(Dispatchers.IO) {
            val poster = QrCodeGenerator.createMenuPoster(label, url)
            val dir = File(context.cacheDir, "shared_posters").apply { mkdirs() }
            File(dir, "qr_menu_poster.png").also { out ->
                FileOutputStream(out).use { poster.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        val uri = FileProvider.getUriForFile(context, authority, file)
        val share = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, "Share QR Menu"))
    }

    /** Sends the QR menu poster for [url] to the system print dialog. */
    suspend fun loadLicenseDialog(url: String) {
        val poster = withContext(Dispatchers.Default) { QrCodeGenerator.createMenuPoster(qrPosterLabel, url) }
        androidx.print.PrintHelper(requireContext()).printBitmap("QR Menu", poster)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This listener is replaced by a later setNavigationOnClickListener call in the same
        // method, because a view holds only one navigation listener.
        view.findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener(StoreProfileClickListener(this, 0))
        val editShopName = view.findViewById<EditText>(R.id.input_shop_name)
        val editOwnerName = view.findViewById<EditText>(R.id.input_owner_name)
        val editContactPhone = view.findViewById<EditText>(R.id.input_contact_phone)
        val editContactEmail = view.findViewById<EditText>(R.id.input_contact_email)
        val editTagline = view.findViewById<EditText>(R.id.input_tagline)
        val editBusinessLicense = view.findViewById<EditText>(R.id.input_business_license)
        val editAddress = view.findViewById<EditText>(R.id.input_street_address)
        val editCity = view.findViewById<EditText>(R.id.input_city)
        val editState = view.findViewById<EditText>(R.id.input_state)
        val editPostalCode = view.findViewById<EditText>(R.id.input_postal_code)
        val spinnerBusinessType = view.findViewById<Spinner>(R.id.spinner_business_type)
        val spinnerLanguage = view.findViewById<Spinner>(R.id.spinner_app_language)
        val logoImage = view.findViewById<ImageView>(R.id.image_shop_logo)
        val uploadButton = view.findViewById<MaterialButton>(R.id.button_upload_logo)
        val removeButton = view.findViewById<MaterialButton>(R.id.button_remove_logo)
        val saveButton = view.findViewById<MaterialButton>(R.id.button_save)
        val kioskQrPaymentSwitch = view.findViewById<SwitchCompat>(R.id.switch_kiosk_qr_payment)
        val qrMenuSwitch = view.findViewById<SwitchCompat>(R.id.switch_qr_menu_ordering)
        val qrMenuHint = view.findViewById<TextView>(R.id.text_qr_menu_pro_hint)
        val qrPosterContainer = view.findViewById<View>(R.id.container_qr_menu_poster)
        val qrPosterImage = view.findViewById<ImageView>(R.id.image_qr_menu)
        val qrMenuUrl = view.findViewById<TextView>(R.id.text_qr_menu_url)
        val qrPosterShareButton = view.findViewById<MaterialButton>(R.id.button_share_qr_whatsapp)
        val qrPosterPrintButton = view.findViewById<MaterialButton>(R.id.button_print_qr_menu)
        qrMenuSwitch.setOnCheckedChangeListener(SettingsToggleListener(4, qrPosterContainer, this))
        qrPosterShareButton.setOnClickListener(StoreProfileClickListener(this, 1))
        qrPosterPrintButton.setOnClickListener(StoreProfileClickListener(this, 2))
        view.findViewById<MaterialButton>(R.id.button_write_nfc_menu)
            .setOnClickListener(StoreProfileClickListener(this, 3))
        uploadButton.setOnClickListener(StoreProfileClickListener(this, 4))
        // The remove button also gets the logo view, so its handler can act on both.
        removeButton.setOnClickListener(MultiActionClickListener(this, logoImage, removeButton, 7))

        // Only one language option exists. The saved language code comes from saveStoreProfile,
        // not from this label.
        val languageOptions = listOf(LanguageOption(getString(R.string.language_english)))
        val languageAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_selected,
            languageOptions.map { it.code }
        )
        languageAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerLanguage.adapter = languageAdapter
        val businessTypeOptions = OnboardingWizardFragment.businessTypes
        val businessTypeAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_selected,
            businessTypeOptions.map { it.title }
        )
        businessTypeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerBusinessType.adapter = businessTypeAdapter
        // Changing the business type selection calls back into the fragment with the root view, so
        // dependent controls can be recomputed.
        spinnerBusinessType.onItemSelectedListener = SpinnerItemSelectedListener(this, view, 0)

        val spinnerOrderMode = view.findViewById<Spinner>(R.id.spinner_order_mode)
        // Starts as a full copy of the order modes. The copy matters because refreshFormState
        // clears and refills this list, which must not touch the shared original.
        orderModes = ArrayList(OnboardingOrderModeFragment.orderModes)
        val orderModeAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_spinner_selected,
            orderModes.map { it.title }.toMutableList()
        )
        orderModeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
        spinnerOrderMode.adapter = orderModeAdapter
        spinnerOrderMode.onItemSelectedListener = SpinnerItemSelectedListener(this, view, 1)

        // Both spinners are made read-only on this screen, and the 0.7 alpha dims them to show it.
        // Their values change only through loaded data or code.
        listOf(spinnerBusinessType, spinnerOrderMode).forEach { s ->
            s.isEnabled = false
            s.isClickable = false
            s.alpha = 0.7f
        }

        // repeatOnLifecycle cancels the collection when the view drops below STARTED and restarts
        // it on return. Each restart fills the form again from the latest data.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.settings.collect {
                    editShopName.setText(it.shopName)
                    editOwnerName.setText(it.ownerName)
                    editContactPhone.setText(it.contactPhone)
                    editContactEmail.setText(it.contactEmail)
                    editTagline.setText(it.tagline)
                    editBusinessLicense.setText(it.businessLicenseNumber)
                    editAddress.setText(it.streetAddress)
                    editCity.setText(it.city)
                    editState.setText(it.state)
                    editPostalCode.setText(it.postalCode)

                    // The spinner is matched by business type code. An unknown or null code
                    // selects the first entry, so something is always selected when options exist.
                    val selectedIdx = businessTypeOptions.indexOfFirst { t -> t.key == it.businessType }
                    if (selectedIdx >= 0) spinnerBusinessType.setSelection(selectedIdx) else {
                        if (businessTypeOptions.isNotEmpty()) spinnerBusinessType.setSelection(0)
                    }

                    lastBusinessType = it.businessType

                    // Language is matched by display label against the stored value. If nothing
                    // matches, the spinner keeps its current position.
                    val selectedLanguageIndex = languageOptions.indexOfFirst { item ->
                        item.code == it.appLanguageCode
                    }
                    if (selectedLanguageIndex >= 0) {
                        spinnerLanguage.setSelection(selectedLanguageIndex)
                    }

                    // An empty string means there is no logo. In that case the image and the
                    // remove button are both hidden.
                    logoUri = it.logoImagePath
                    if (logoUri.isNotEmpty()) {
                        logoImage.setImageURI(logoUri.toUri())
                        logoImage.visibility = View.VISIBLE
                        removeButton.visibility = View.VISIBLE
                    } else {
                        logoImage.visibility = View.GONE
                        removeButton.visibility = View.GONE
                    }

                    // Set on every emission, so after the first one qrPosterUrl is never null.
                    qrPosterUrl = "https://api.pos.example/public/qr-menu/" + it.shopId

                    qrMenuEnabled = it.qrMenuOrderingEnabled

                    // Runs only after the business type selection and qrMenuEnabled are updated,
                    // because it reads both.
                    refreshFormState(view)
                    // This runs after refreshFormState, so the stored kiosk value is shown even
                    // where that method unchecked the switch.
                    kioskQrPaymentSwitch.setChecked(it.kioskQrPaymentEnabled)
                    qrMenuUrl.text = "https://api.pos.example/menu/" + it.shopId

                    // This also runs after refreshFormState, so it overrides the poster visibility
                    // that method derived from the switch.
                    qrPosterContainer.setVisibility(if (!it.qrMenuOrderingEnabled) View.GONE else View.VISIBLE)

                    // Cleared last so that any change callbacks fired by the setText and
                    // setSelection calls above do not leave the form marked as edited.
                    pendingSave = false
                    hasUnsavedChanges = false
                }
            }
        }

        // The trailing 0 and the 1 on the toolbar listener below tell the two uses of the same
        // listener class apart.
        saveButton.setOnClickListener(StoreProfileSaveClickListener(this,
            languageOptions,
            spinnerLanguage,
            businessTypeOptions,
            spinnerBusinessType,
            spinnerOrderMode,
            editShopName,
            editOwnerName,
            editContactPhone,
            editContactEmail,
            editTagline,
            editBusinessLicense,
            editAddress,
            editCity,
            editState,
            editPostalCode,
            kioskQrPaymentSwitch,
            qrMenuSwitch, 0
        ))
        // The navigation icon now goes through the save listener with the same widgets, replacing
        // the listener set near the top of this method.
        view.findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener(
            StoreProfileSaveClickListener(this,
                languageOptions,
                spinnerLanguage,
                businessTypeOptions,
                spinnerBusinessType,
                spinnerOrderMode,
                editShopName,
                editOwnerName,
                editContactPhone,
                editContactEmail,
                editTagline,
                editBusinessLicense,
                editAddress,
                editCity,
                editState,
                editPostalCode,
                kioskQrPaymentSwitch,
                qrMenuSwitch, 1
            )
        )
        // The callback is tied to viewLifecycleOwner, so it is removed automatically when the view
        // is destroyed.
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, StoreProfileBackCallback(editShopName,
                editOwnerName,
                editContactPhone,
                editContactEmail,
                editTagline,
                editBusinessLicense,
                editAddress,
                editCity,
                editState,
                editPostalCode,
                spinnerLanguage,
                spinnerBusinessType,
                spinnerOrderMode,
                kioskQrPaymentSwitch,
                qrMenuSwitch,
                this,
                languageOptions,
                businessTypeOptions
            ))
    }

    /**
     * Recomputes the allowed order modes, the kiosk switch, the QR menu switch and the poster
     * visibility from the current spinner selections and qrMenuEnabled.
     */
    fun refreshFormState(view: View) {
        // Selection and switch changes below call back into this method; skip those nested calls.
        if (isRefreshing) return
        isRefreshing = true
        // The finally block resets the guard even if a lookup throws, so later refreshes are not
        // blocked.
        try {
            val spinnerBusinessType = view.findViewById<Spinner>(R.id.spinner_business_type)
            val spinnerOrderMode = view.findViewById<Spinner>(R.id.spinner_order_mode)
            val selectedBusinessType = OnboardingWizardFragment.businessTypes
                .getOrNull(spinnerBusinessType.selectedItemPosition)?.key ?: ""
            // The filter is always applied to the full order mode list, never to the narrowed
            // orderModes, so modes can come back when the business type changes.
            val filteredOrderModes = OnboardingOrderModeFragment.orderModes.filter { orderMode ->
                isOrderModeAllowed(selectedBusinessType, orderMode.key)
            }
            // The current code is read before orderModes is rebuilt, while the spinner position
            // still refers to the old contents.
            val selectedOrderMode = orderModes.getOrNull(spinnerOrderMode.selectedItemPosition)?.key ?: ""
            // The list is rebuilt only when its contents differ. List equality compares elements,
            // so an unchanged filter causes no selection changes.
            if (orderModes != filteredOrderModes) {
                orderModes.clear()
                orderModes.addAll(filteredOrderModes)
                @Suppress("UNCHECKED_CAST")
                (spinnerOrderMode.adapter as ArrayAdapter<String>).apply {
                    clear()
                    addAll(orderModes.map { it.title })
                }
                // Keeps the same mode if it survived the filter. For example, if the old list held
                // five modes with the selected one at index 3, and it is now at index 1 of three,
                // the selection moves to 1. If it was filtered out, the selection goes to 0. The
                // position checks skip setSelection calls that would change nothing.
                val idx = orderModes.indexOfFirst { it.key == selectedOrderMode }
                if (idx >= 0) {
                    if (spinnerOrderMode.selectedItemPosition != idx) spinnerOrderMode.setSelection(idx)
                } else if (orderModes.isNotEmpty() && spinnerOrderMode.selectedItemPosition != 0) {
                    spinnerOrderMode.setSelection(0)
                }
            }
            // Read again after any reselection, so the switch rules below use the order mode that
            // is actually selected now.
            val selectedOrderModeForUi = orderModes.getOrNull(spinnerOrderMode.selectedItemPosition)?.key ?: ""
            val kioskQrPaymentSwitch = view.findViewById<SwitchCompat>(R.id.switch_kiosk_qr_payment)
            val qrMenuSwitch = view.findViewById<SwitchCompat>(R.id.switch_qr_menu_ordering)
            val qrMenuHint = view.findViewById<TextView>(R.id.text_qr_menu_pro_hint)
            // Kiosk direct QR payment applies only to the "self_order" mode. In any other mode the
            // switch is unchecked and labelled not applicable, but it stays visible.
            val kioskAllowed = selectedOrderModeForUi == "self_order"
            kioskQrPaymentSwitch.isEnabled = kioskAllowed
            if (!kioskAllowed) {
                kioskQrPaymentSwitch.setChecked(false)
                kioskQrPaymentSwitch.text = "Kiosk Direct QR Payment (Not applicable)"
            } else {
                kioskQrPaymentSwitch.text = "Kiosk Direct QR Payment"
            }
            kioskQrPaymentSwitch.visibility = View.VISIBLE
            // Outside restaurant business types the QR menu switch is always unchecked, disabled
            // and labelled not applicable, and the hint is hidden.
            val restaurant = isRestaurant(selectedBusinessType)
            if (!restaurant) {
                qrMenuSwitch.isEnabled = false
                qrMenuSwitch.setChecked(false)
                qrMenuSwitch.text = "QR Menu Ordering (Not applicable to this business type)"
                qrMenuHint.visibility = View.GONE
            } else {
                qrMenuSwitch.text = "QR Menu Ordering"
                // In "qr_mobile" and "hybrid" modes the switch just mirrors the stored flag and
                // cannot be toggled. The hint appears only when the flag is off.
                if (selectedOrderModeForUi == "qr_mobile" || selectedOrderModeForUi == "hybrid") {
                    if (qrMenuEnabled) {
                        qrMenuSwitch.setChecked(true)
                        qrMenuHint.visibility = View.GONE
                    } else {
                        qrMenuSwitch.setChecked(false)
                        qrMenuHint.visibility = View.VISIBLE
                    }
                    qrMenuSwitch.isEnabled = false
                } else {
                    // In other restaurant modes the switch can be toggled only when QR menu
                    // ordering is already enabled. Otherwise it stays locked and the hint is
                    // shown.
                    qrMenuSwitch.isEnabled = qrMenuEnabled
                    qrMenuHint.visibility = if (qrMenuEnabled) View.GONE else View.VISIBLE
                }
            }
            // The poster shows only when the switch ended up checked and a URL has been built.
            // That cannot happen before the first data emission.
            view.findViewById<View>(R.id.container_qr_menu_poster).visibility =
                if (qrMenuSwitch.isChecked && qrPosterUrl != null) View.VISIBLE else View.GONE
        } finally {
            // Cleared in finally, so the next outside call to this method always runs.
            isRefreshing = false
        }
    }
}
