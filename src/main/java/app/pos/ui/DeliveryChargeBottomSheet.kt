/*
 * Shows a bottom sheet for entering an ad-hoc delivery charge, prefilled from the cart view
 * model's checkout state and offering preset amount buttons built at runtime. The view binding
 * exists only between onCreateView and onDestroyView. Every button passes this fragment to a click
 * listener class. onStart opens the sheet fully.
 */
package app.pos.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelLazy
import app.ui.BaseBottomSheetFragment
import app.currency.CurrencyFormatter
import com.oblelin.pos.R
import com.oblelin.pos.databinding.BottomSheetDeliveryChargeBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeliveryChargeBottomSheet : BaseBottomSheetFragment() {

    private var _binding: BottomSheetDeliveryChargeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    val binding get() = _binding!!

    /**
     * Resolved on the first read of value, from the store, factory and extras producers that
     * ViewModelLazy takes in that order.
     */
    val viewModel: ViewModelLazy<PosCartViewModel> = ViewModelLazy<PosCartViewModel>(
        PosCartViewModel::class,
        ActivityViewModelSupplier(this, 0),
        ActivityViewModelSupplier(this, 2),
        ActivityViewModelSupplier(this, 1),
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val inflated = BottomSheetDeliveryChargeBinding.inflate(inflater, container, false)
        _binding = inflated
        return inflated.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentAmount = viewModel.value.checkoutState.value.adHocDeliveryCharge
        // A zero charge leaves the field empty instead of showing 0.
        if (currentAmount > 0) {
            binding.inputAmount.setText(CurrencyFormatter.formatNumber2(currentAmount, "", ""))
        }
        binding.inputLayoutAmount.setPrefixText(CurrencyFormatter.currencySymbol() + " ")
        binding.buttonClose.setOnClickListener(AdhocDeliveryClickListener(this, 0))
        binding.buttonCancel.setOnClickListener(AdhocDeliveryClickListener(this, 1))
        binding.buttonApply.setOnClickListener(AdhocDeliveryClickListener(this, 2))
        binding.buttonRemove.setOnClickListener(AdhocDeliveryClickListener(this, 3))
        val presetAmounts =
            if (CurrencyFormatter.isIndianContext(
                    "",
                    ""
                )
            ) listOf(20, 30, 50, 100, 200) else listOf(2, 3, 5, 10, 15)
        // Each preset becomes an outlined button labelled with the currency symbol followed by the
        // amount, such as the symbol then 50; its listener receives the integer amount.
        for (amount in presetAmounts) {
            val amountInt = (amount as Number).toInt()
            val button = MaterialButton(
                requireContext(),
                null,
                R.attr.materialButtonOutlinedStyle
            )
            button.setText(CurrencyFormatter.currencySymbol() + amountInt)
            button.setTextColor(Color.parseColor("#F97316"))
            button.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#FFEDD5")))
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFF7ED")))
            // The corner radius and the end margin are both 8dp converted to pixels and truncated;
            // at density 2.75 each is 22 px.
            button.setCornerRadius((button.getResources().getDisplayMetrics().density * 8.0f).toInt())
            // -2 is WRAP_CONTENT for both width and height.
            val layoutParams = LinearLayout.LayoutParams(-2, -2)
            layoutParams.setMarginEnd((8.0f * button.getResources().getDisplayMetrics().density).toInt())
            button.setLayoutParams(layoutParams)
            button.setOnClickListener(QuantityClickListener(this, amountInt, 0))
            binding.quickAmountsContainer.addView(button)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val view = dialog.findViewById<View?>(R.id.design_bottom_sheet)
            if (view != null) {
                val bottomSheet = BottomSheetBehavior.from(view)
                // State 3 is STATE_EXPANDED; skipCollapsed makes a downward drag hide the sheet
                // instead of stopping at a collapsed height.
                bottomSheet.setState(3)
                bottomSheet.skipCollapsed = true
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment itself may
        // outlive it.
        _binding = null
    }
}
