/*
 * Shows a bottom sheet where a packing charge for the current cart is entered or picked. The
 * layout's views are looked up one by one and bundled into a FormBinding that exists only between
 * onCreateView and onDestroyView. The view model is scoped to the hosting activity, so the sheet
 * reads the same checkout state as the other activity-scoped screens. onViewCreated prefills the
 * amount from that state, wires the four buttons to click listeners and adds a row of quick-amount
 * buttons built in code. onStart adjusts the dialog's bottom-sheet behavior.
 */
package app.pos.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.binding.FormBinding
import app.currency.CurrencyFormatter
import app.ui.BaseBottomSheetFragment
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import androidx.viewbinding.ViewBindings

@AndroidEntryPoint
class PackingChargeSheet : BaseBottomSheetFragment() {
    /**
     * Non-null only while the view exists; binding throws if it is read before onCreateView or
     * after onDestroyView.
     */
    private var _binding: FormBinding? = null
    val binding get() = _binding!!

    /**
     * ViewModelLazy gets the store, factory and creation extras from the activity through
     * ViewModelOwnerProvider kinds 0, 2 and 1. The instance therefore outlives this sheet and is
     * shared with anything else scoped to the same activity.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel: PosCartViewModel by ViewModelLazy(
        PosCartViewModel::class,
        ViewModelOwnerProvider(this, 0) as () -> ViewModelStore,
        ViewModelOwnerProvider(this, 2) as () -> ViewModelProvider.Factory,
        ViewModelOwnerProvider(this, 1) as () -> CreationExtras,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_packing_charge, container, false)
        // missingId always holds the id currently being looked up, so when any lookup returns null
        // the nested checks fall through with that id for the error below.
        var missingId = R.id.button_apply
        val buttonApply = ViewFinder.findChildView(view, R.id.button_apply) as MaterialButton?
        if (buttonApply != null) {
            missingId = R.id.button_cancel
            val buttonCancel = ViewFinder.findChildView(view, R.id.button_cancel) as MaterialButton?
            if (buttonCancel != null) {
                missingId = R.id.button_close
                val buttonClose = ViewFinder.findChildView(view, R.id.button_close) as MaterialButton?
                if (buttonClose != null) {
                    missingId = R.id.button_remove
                    val buttonRemove = ViewFinder.findChildView(view, R.id.button_remove) as MaterialButton?
                    if (buttonRemove != null) {
                        missingId = R.id.icon_container
                        // icon_container, text_subtitle and text_title are only checked for
                        // presence; they are not kept in the binding.
                        if ((ViewFinder.findChildView(view, R.id.icon_container) as MaterialCardView?) != null) {
                            missingId = R.id.input_amount
                            val inputAmount = ViewFinder.findChildView(view, R.id.input_amount) as TextInputEditText?
                            if (inputAmount != null) {
                                missingId = R.id.input_layout_amount
                                val inputLayoutAmount = ViewFinder.findChildView(view, R.id.input_layout_amount) as TextInputLayout?
                                if (inputLayoutAmount != null) {
                                    missingId = R.id.quick_amounts_container
                                    val quickAmountsContainer = ViewFinder.findChildView(view, R.id.quick_amounts_container) as LinearLayout?
                                    if (quickAmountsContainer != null) {
                                        missingId = R.id.text_subtitle
                                        if ((ViewFinder.findChildView(view, R.id.text_subtitle) as TextView?) != null) {
                                            missingId = R.id.text_title
                                            if ((ViewFinder.findChildView(view, R.id.text_title) as TextView?) != null) {
                                                val root = view as LinearLayout
                                                // The binding takes the root, the four buttons, the
                                                // amount input, its layout and the quick-amounts
                                                // container, in that order.
                                                _binding = FormBinding(
                                                    root, buttonApply, buttonCancel, buttonClose, buttonRemove,
                                                    inputAmount, inputLayoutAmount, quickAmountsContainer,
                                                )
                                                return root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed lookup ends here. For example, a missing input_layout_amount leaves
        // missingId at that id, and its resource name goes into the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not hold the destroyed view hierarchy while the fragment
        // instance persists.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        val sheetDialog = dialog
        if (sheetDialog != null) {
            // The sheet container is found by the Material design_bottom_sheet id. If the dialog
            // or the sheet is absent, the behavior is left unchanged.
            val sheet = sheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            if (sheet != null) {
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = 3
                behavior.skipCollapsed = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This assumes checkoutState already holds a PosUiState; a null or any other value throws
        // here.
        val state = viewModel.checkoutState.value as PosUiState
        var packingChargePrice = state.adHocPackingCharge
        // Fall back to the configured packing charge when no ad-hoc amount is set
        if (!(packingChargePrice > 0.0)) {
            val settings = state.settings
            // With packing charges disabled the price stays 0.0 and the input is left empty. For
            // example, an ad-hoc amount of 0.0 with charges enabled at 20.0 prefills 20.0.
            packingChargePrice = if (settings.packingChargesEnabled) settings.packingChargeAmount else 0.0
        }
        if (packingChargePrice > 0.0) {
            binding.textInput.setText(CurrencyFormatter.formatNumber2(packingChargePrice, "", ""))
        }
        // The same currency prefix is shown inside the input layout, followed by a space, and on
        // each quick-amount button, where no space is added.
        binding.textInputLayout.prefixText = CurrencyFormatter.currencySymbol() + " "
        binding.thirdButton.setOnClickListener(PackingChargeClickListener(this, 0))
        binding.secondButton.setOnClickListener(PackingChargeClickListener(this, 1))
        binding.firstButton.setOnClickListener(PackingChargeClickListener(this, 2))
        binding.fourthButton.setOnClickListener(PackingChargeClickListener(this, 3))
        // The quick amounts are whole numbers, and the set depends on
        // CurrencyFormatter.isIndianContext. Each button label is the currency prefix followed
        // directly by the integer.
        val quickAmounts = if (CurrencyFormatter.isIndianContext("", "")) listOf(5, 10, 20, 30, 50) else listOf(1, 2, 3, 5, 10)
        for (amount in quickAmounts) {
            val materialButton = MaterialButton(requireContext(), null, R.attr.materialButtonOutlinedStyle)
            materialButton.text = CurrencyFormatter.currencySymbol() + amount
            materialButton.setTextColor(Color.parseColor("#F97316"))
            materialButton.strokeColor = ColorStateList.valueOf(Color.parseColor("#FFEDD5"))
            materialButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFF7ED"))
            // Corner radius and end margin are both 8dp converted to pixels through display
            // density and truncated by toInt; for example, 8 × 2.0 gives 16 px on a density-2.0
            // screen.
            materialButton.cornerRadius = (materialButton.resources.displayMetrics.density * 8f).toInt()
            // -2 is WRAP_CONTENT for both width and height.
            val layoutParams: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(-2, -2)
            layoutParams.marginEnd = (8f * materialButton.resources.displayMetrics.density).toInt()
            materialButton.layoutParams = layoutParams
            // Each listener captures its own amount, so a tap acts on that button's value and not
            // on the last value of the loop.
            materialButton.setOnClickListener(QuantityClickListener(this, amount, 1))
            // Buttons are appended in list order after any children the footer layout already
            // holds.
            binding.footerLayout.addView(materialButton)
        }
    }
}

/** The view-binding lookup the sheet's hand-built binding uses (ViewBindings.findChildViewById). */
private object ViewFinder {
    fun findChildView(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
