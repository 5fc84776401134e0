/*
 * Collects owner, UPI and tax details as an onboarding step, fills the form from the first
 * settings value and keeps a live QR preview in step with the UPI fields. onCreate reads the
 * business type and order mode from the fragment arguments. onViewCreated binds the views, loads
 * settings in the view lifecycle scope and attaches the listeners. refreshUpiQr and resetQrPreview
 * swap the preview between a generated bitmap and a tinted placeholder icon, setLoading locks the
 * buttons while work runs, and navigateToPos moves to the POS screen and clears the wizard from
 * the back stack.
 */
package com.oblelin.datafleepos.ui.onboarding

import app.activitytasks.HiltFragment
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import app.menu.QrCodeGenerator
import app.pos.ui.ReceiptFormatter
import app.repository.ProductRepository
import app.repository.SettingsRepository
import app.storage.OnboardingTourPrefs
import com.oblelin.datafleepos.data.local.db.dao.MasterProductDao
import com.oblelin.pos.R
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OnboardingSetupFragment : HiltFragment(R.layout.fragment_onboarding_setup) {

    /**
     * Hilt injects these fields when the fragment attaches, so nothing may read them before then.
     */
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var receiptFormatter: ReceiptFormatter
    @Inject lateinit var repository: ProductRepository
    @Inject lateinit var masterProductDao: MasterProductDao
    @Inject lateinit var configStore: OnboardingTourPrefs

    /**
     * These defaults match the fallbacks in onCreate, so the values are the same whether or not
     * arguments were passed.
     */
    var businessType: String = "restaurant"
    var orderMode: String = "staff_billing"

    var btnBack: View? = null
    var btnBackBottom: View? = null
    /**
     * These lateinit views are assigned in onViewCreated, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnFinish: MaterialButton
    lateinit var progressBar: ProgressBar

    lateinit var editOwnerName: TextInputEditText
    lateinit var editUpiId: TextInputEditText
    lateinit var editUpiName: TextInputEditText
    lateinit var switchPrintUpiQr: SwitchMaterial
    lateinit var imageUpiQrPreview: ImageView
    lateinit var textUpiPreviewCaption: TextView
    lateinit var switchTaxEnabled: SwitchMaterial
    lateinit var layoutTaxId: TextInputLayout
    lateinit var editTaxId: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to the defaults, so no arguments gives "restaurant"
        // and "staff_billing".
        businessType = arguments?.getString("business_type") ?: "restaurant"
        orderMode = arguments?.getString("order_mode") ?: "staff_billing"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnBack = view.findViewById(R.id.btn_back)
        btnBackBottom = view.findViewById(R.id.btn_back_bottom)
        btnFinish = view.findViewById(R.id.btn_finish)
        progressBar = view.findViewById(R.id.progress_bar)

        editOwnerName = view.findViewById(R.id.edit_owner_name)
        editUpiId = view.findViewById(R.id.edit_upi_id)
        editUpiName = view.findViewById(R.id.edit_upi_name)
        switchPrintUpiQr = view.findViewById(R.id.switch_print_upi_qr)
        imageUpiQrPreview = view.findViewById(R.id.image_upi_qr_preview)
        textUpiPreviewCaption = view.findViewById(R.id.text_upi_preview_caption)
        switchTaxEnabled = view.findViewById(R.id.switch_tax_enabled)
        layoutTaxId = view.findViewById(R.id.layout_tax_id)
        editTaxId = view.findViewById(R.id.edit_tax_id)
        val switchPrinterEnabled = view.findViewById<SwitchMaterial>(R.id.switch_printer_enabled)

        viewLifecycleOwner.lifecycleScope.launch {
            // firstOrNull takes only the first emission and stops collecting, so later settings
            // changes never overwrite what the user types. A null result leaves every field at its
            // fallback.
            val existingSettings = settingsRepository.settings.firstOrNull()
            editOwnerName.setText(existingSettings?.ownerName ?: "")
            editUpiId.setText(existingSettings?.merchantPaymentQrContent ?: "")
            // With no stored settings the name falls back to the same placeholder that
            // refreshUpiQr uses for a blank name.
            editUpiName.setText(existingSettings?.merchantPaymentDisplayName?.ifBlank { null } ?: "Sample Shop")
            switchPrintUpiQr.isChecked = existingSettings?.printPaymentQrEnabled ?: false
            switchTaxEnabled.isChecked = existingSettings?.taxEnabled ?: false
            editTaxId.setText(existingSettings?.taxId ?: "")
            view.findViewById<SwitchMaterial>(R.id.switch_printer_enabled).isChecked =
                (existingSettings?.printerConnectionType ?: "NONE") != "NONE"

            // This decision uses the stored id, not the field text. A null settings object and a
            // blank id both give false, so the placeholder is shown.
            val hasUpi = !existingSettings?.merchantPaymentQrContent.isNullOrBlank()
            if (hasUpi) {
                // This reads back the field text set just above, so the first preview matches the
                // filled-in values.
                refreshUpiQr(this@OnboardingSetupFragment)
            } else {
                resetQrPreview()
            }
        }

        // One watcher refreshes the QR preview when either UPI field changes
        val watcher = app.auth.InputTextWatcher(this, 2)
        editUpiId.addTextChangedListener(watcher)
        editUpiName.addTextChangedListener(watcher)

        switchTaxEnabled.setOnCheckedChangeListener(app.onboarding.coroutines.SwitchCheckListener(this, 0))

        btnBack?.setOnClickListener(app.onboarding.coroutines.SetupClickListener(this, 0))
        btnBackBottom?.setOnClickListener(app.onboarding.coroutines.SetupClickListener(this, 1))
        btnFinish.setOnClickListener(app.onboarding.coroutines.SetupClickListener(this, 2))
    }

    /** Fills an empty shop with the default products of its business type (run off the main thread). */
    suspend fun applyBusinessDefaults(settings: SettingsEntity) {
        repository.seedDefaultProducts(settings.shopId, settings.businessType)
    }

    /**
     * refreshUpiQr clears the tint to null when it shows a real bitmap, so the tint has to be set
     * again here along with the icon.
     */
    fun resetQrPreview() {
        imageUpiQrPreview.setImageResource(R.drawable.ic_qr_code)
        imageUpiQrPreview.imageTintList = ColorStateList.valueOf(Color.parseColor("#0F172A"))
        textUpiPreviewCaption.text = "Live UPI QR Preview"
    }

    /**
     * true shows the bar and disables Finish and both back buttons. The back buttons may be absent
     * from the layout, which is why they use safe calls.
     */
    fun setLoading(isLoading: Boolean) {
        progressBar.isVisible = isLoading
        val enabled = !isLoading
        btnFinish.isEnabled = enabled
        btnBack?.isEnabled = enabled
        btnBackBottom?.isEnabled = enabled
    }

    companion object {
        @JvmStatic
        fun navigateToPos(fragment: OnboardingSetupFragment) {
            val navController = fragment.findNavController()
            val currentDest = navController.currentBackStackEntry?.destination
            // Only navigate while this screen is still the current destination
            if (currentDest?.id == R.id.onboardingSetupFragment) {
                // If the global action throws, the code navigates straight to the POS destination
                // instead, and then the wizard is not popped.
                try {
                    navController.navigate(
                        R.id.action_global_posFragment,
                        null,
                        navOptions {
                            // inclusive = true removes the wizard entry itself along with
                            // everything above it, including this screen.
                            popUpTo(R.id.onboardingWizardFragment) { inclusive = true }
                            // launchSingleTop stops a second POS copy from being stacked if it is
                            // already on top.
                            launchSingleTop = true
                        }
                    )
                } catch (e: Exception) {
                    navController.navigate(R.id.posFragment)
                }
            }
        }

        @JvmStatic
        fun refreshUpiQr(fragment: OnboardingSetupFragment) {
            val rawInput = fragment.editUpiId.text?.toString()?.trim() ?: ""
            // A missing or blank name becomes Sample Shop. For example, "  " trims to "" and is
            // replaced.
            val rawName = fragment.editUpiName.text?.toString()?.trim().orEmpty().ifBlank { "Sample Shop" }

            // A full payment link is encoded as is; otherwise the input is treated as a UPI id
            if (rawInput.startsWith("http://", ignoreCase = true) || rawInput.startsWith("https://", ignoreCase = true)) {
                try {
                    // A generation failure falls back to the placeholder rather than leaving an
                    // earlier bitmap on screen.
                    val qrBitmap = QrCodeGenerator.createQrBitmap(400, rawInput)
                    fragment.imageUpiQrPreview.setImageBitmap(qrBitmap)
                    // Clearing the tint keeps the QR colours as they were generated.
                    fragment.imageUpiQrPreview.imageTintList = null
                    fragment.textUpiPreviewCaption.text = "Live Payment QR Preview"
                } catch (e: Exception) {
                    fragment.resetQrPreview()
                }
            } else if (rawInput.contains("@") && rawInput.length >= 5) {
                // Only the payee name is URI-encoded. The id goes in as typed, and the currency is
                // always INR.
                val payload = "upi://pay?pa=$rawInput&pn=${Uri.encode(rawName)}&cu=INR"
                try {
                    val qrBitmap = QrCodeGenerator.createQrBitmap(400, payload)
                    fragment.imageUpiQrPreview.setImageBitmap(qrBitmap)
                    fragment.imageUpiQrPreview.imageTintList = null
                    fragment.textUpiPreviewCaption.text = "Live UPI QR Preview"
                } catch (e: Exception) {
                    fragment.resetQrPreview()
                }
            } else {
                fragment.resetQrPreview()
            }
        }
    }
}
