/*
 * Shows a dialog with the sale total and a QR code for a UPI payment link built from the shop's
 * settings, so a customer can pay by scanning it. The amount and receipt number come from the
 * fragment arguments. The view model loads settings, and a collector tied to the view lifecycle
 * redraws the shop name, QR image, instructions and confirm button each time settings are emitted.
 * The confirm button stays disabled until settings with a usable UPI ID arrive, and both buttons
 * only dismiss the dialog.
 */
package app.pos.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.activitytasks.HiltDialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import app.menu.QrCodeGenerator
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale

@AndroidEntryPoint
class MerchantQrPaymentFragment : HiltDialogFragment() {
    private val viewModel: MerchantQrPaymentViewModel by viewModels()

    /**
     * The dialog window takes its style from this theme, which is the Material 3 alert dialog
     * overlay.
     */
    override fun getTheme(): Int = R.style.ThemeOverlay_Material3_MaterialAlertDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_merchant_qr_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if no bundle was set, and getDouble gives 0.0 when the "amount"
        // key is missing.
        val finalTotal = requireArguments().getDouble("amount")
        val saleId = requireArguments().getString("sale_id").orEmpty()
        // A missing string argument becomes an empty string, so later checks only need isNotBlank.
        val receiptNumber = requireArguments().getString("receipt_number").orEmpty()

        val amountText = view.findViewById<TextView>(R.id.merchant_qr_amount)
        val nameText = view.findViewById<TextView>(R.id.merchant_qr_name)
        val qrImage = view.findViewById<ImageView>(R.id.merchant_qr_image)
        val confirmButton = view.findViewById<View>(R.id.button_confirm_merchant_qr_payment)
        val cancelButton = view.findViewById<View>(R.id.button_cancel_merchant_qr_payment)
        val instructionText = view.findViewById<TextView>(R.id.merchant_qr_instruction)

        amountText.text = CurrencyFormatter.formatMoney(finalTotal)
        // The button is disabled from the start so the dialog cannot be confirmed before a valid
        // QR code has been drawn.
        confirmButton.isEnabled = false

        // Loading runs in the view model's scope, so destroying this view does not cancel it. Its
        // result reaches the screen only through the settings flow collected below.
        viewModel.viewModelScope.launch { viewModel.loadSettings() }
        cancelButton.setOnClickListener {
            dismiss()
        }
        // Confirming posts the merchant_qr_payment_request result that PosFragment listens for.
        confirmButton.setOnClickListener(DialogButtonClickListener(this, 1))

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns.
            // collectLatest abandons an update still in progress when newer settings arrive, and a
            // null value leaves the screen unchanged.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.settings.collectLatest { settings ->
                    if (settings == null) return@collectLatest
                    // A blank shop name is shown as "Store", and the same value is sent as the
                    // payee name in the link.
                    val fallbackName = settings.shopName.trim().ifEmpty { "Store" }
                    nameText.text = fallbackName

                    val upiId = settings.upiId.trim()
                    // The ID is only checked for an "@": "shop@bank" passes, while "shop" clears
                    // the QR and keeps confirm disabled.
                    if (upiId.isBlank() || !upiId.contains("@")) {
                        qrImage.setImageBitmap(null)
                        confirmButton.isEnabled = false
                        instructionText.text = "UPI ID is not configured in Settings.\nPlease add it to generate your merchant QR code."
                        return@collectLatest
                    }

                    // Locale.US keeps a dot as the decimal separator on any device, so 1234.5
                    // becomes "1234.50".
                    val formattedAmount = String.format(Locale.US, "%.2f", finalTotal)
                    val tn = if (receiptNumber.isNotBlank()) receiptNumber else "Receipt Payment"

                    // Each value is percent-encoded so that spaces or "&" in the name or note
                    // cannot break the query. The currency is fixed to INR.
                    val upiLink = "upi://pay?" +
                            "pa=" + android.net.Uri.encode(upiId) +
                            "&pn=" + android.net.Uri.encode(fallbackName) +
                            "&am=" + android.net.Uri.encode(formattedAmount) +
                            "&cu=INR" +
                            "&tn=" + android.net.Uri.encode(tn)

                    // If no bitmap is produced, the image view keeps whatever it showed before,
                    // and the confirm button is still enabled below.
                    runCatching { QrCodeGenerator.createQrBitmap(720, upiLink) }.getOrNull()?.let(qrImage::setImageBitmap)
                    confirmButton.isEnabled = true
                    instructionText.text = "Scan this QR, ask the customer to pay the bill amount, then tap 'Payment Received' once money arrives."
                }
            }
        }
    }
}

/** The merchant's payment address (UPI ID) as the payment setup stores it. */
private val com.oblelin.datafleepos.data.local.entity.SettingsEntity.upiId: String get() = merchantPaymentQrContent
