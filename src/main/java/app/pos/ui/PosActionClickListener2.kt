/*
 * Handles taps on the POS action buttons, and switchingField picks the action. Case 0 builds a
 * discount dialog in code: a single-selection flat/percent toggle and a decimal field, both
 * prefilled from the current ad-hoc discount. Applying is delegated to DialogClickListener3. The
 * remove label and a PosDialogClickListener are attached only when a discount is active. Cases 1
 * and any other value treat delivery and packing charges the same way: they either write the
 * shop's default amount straight into the view model's adHocStore, or open a bottom sheet.
 */
package app.pos.ui

import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.auth.DialogClickListener3
import app.currency.CurrencyFormatter
import app.ui.common.TextColors
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class PosActionClickListener2(
    val state: PosUiState,
    val fragment: PosFragment,
    val switchingField: Int,
) : View.OnClickListener {
    /**
     * This constructor fixes switchingField at 0, so instances made through it always open the
     * discount dialog.
     */
    constructor(fragment: PosFragment, state: PosUiState) : this(state, fragment, 0)

    override fun onClick(v: View) {
        // 0: discount dialog, 1: delivery charge, otherwise: packing charge
        when (switchingField) {
            0 -> {
                val ctx = this.fragment.requireContext()
                val container = LinearLayout(ctx)
                container.orientation = LinearLayout.VERTICAL
                container.setPadding(48, 24, 48, 0)
                val toggleGroup = MaterialButtonToggleGroup(ctx, null)
                toggleGroup.isSingleSelection = true
                val btnFixed = MaterialButton(ctx, null, R.attr.materialButtonOutlinedStyle)
                btnFixed.id = View.generateViewId()
                btnFixed.text = CurrencyFormatter.currencySymbol().trim().toString() + " Flat"
                val btnPercent = MaterialButton(ctx, null, R.attr.materialButtonOutlinedStyle)
                btnPercent.id = View.generateViewId()
                btnPercent.text = this.fragment.getString(R.string.pos_discount_percent)
                toggleGroup.addView(btnFixed)
                toggleGroup.addView(btnPercent)
                val activeDiscount = this.state.adHocDiscount
                // Percent is preselected only when the active discount's type is PERCENT. With no
                // discount or a FLAT one, the flat button starts checked.
                toggleGroup.check(if (activeDiscount?.type == DiscountType.PERCENT) btnPercent.id else btnFixed.id)
                container.addView(toggleGroup)
                val editText = EditText(ctx)
                editText.hint = this.fragment.getString(R.string.pos_discount_value_hint)
                editText.inputType = 8194
                // Typing is limited to digits, dot and comma, so either decimal separator can be
                // entered. Reading the text back is left to DialogClickListener3.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"))
                editText.maxLines = 1
                // The field is prefilled only when a discount exists. Otherwise the hint shows.
                if (activeDiscount != null) {
                    editText.setText(CurrencyFormatter.formatNumber2(activeDiscount.value, "", ""))
                }
                TextColors.setEditTextColors(editText)
                container.addView(editText)
                val discountDialog = androidx.appcompat.app.AlertDialog.Builder(ctx)
                discountDialog.setTitle(R.string.pos_discount_dialog_title)
                discountDialog.setView(container)
                discountDialog.setPositiveButton(
                    R.string.pos_discount_apply,
                    DialogClickListener3(editText, toggleGroup, btnPercent, this.fragment),
                )
                discountDialog.setNegativeButton(android.R.string.cancel, null)
                if (activeDiscount != null) {
                    discountDialog.setNeutralButton(R.string.pos_discount_remove, PosDialogClickListener(this.fragment, 2))
                }
                TextColors.applyDialogColors(discountDialog.show())
            }

            1 -> {
                val aCurrent = this.state.adHocDeliveryCharge
                val dCurrent = this.state.settings
                // The sheet opens when an ad-hoc delivery charge is already non-zero, or when the
                // default is zero or negative. Example: current 0.0 with default 40.0 stores 40.0
                // under "adhoc_delivery_charge" without showing a sheet, while current 40.0 opens
                // the sheet.
                if (aCurrent != 0.0 || dCurrent.deliveryChargeAmount <= 0.0) {
                    val deliveryFragment = DeliveryChargeBottomSheet()
                    // The tag names this sheet inside the child fragment manager.
                    deliveryFragment.show(
                        this.fragment.childFragmentManager,
                        "DeliveryChargeBottomSheet",
                    )
                } else {
                    val posVm = this.fragment.viewModel
                    val value = dCurrent.deliveryChargeAmount
                    posVm.savedStateHandle["adhoc_delivery_charge"] = value
                }
            }

            else -> {
                val pCurrent = this.state.adHocPackingCharge
                val dCurrent2 = this.state.settings
                // Same rule as the delivery charge, using packingChargeAmount and the key
                // "adhoc_packing_charge". For example, current 0.0 with default 0.0 opens
                // PackingChargeSheet.
                if (pCurrent != 0.0 || dCurrent2.packingChargeAmount <= 0.0) {
                    val packingFragment = PackingChargeSheet()
                    packingFragment.show(
                        this.fragment.childFragmentManager,
                        "PackingChargeBottomSheet",
                    )
                } else {
                    val posVm2 = this.fragment.viewModel
                    val value2 = dCurrent2.packingChargeAmount
                    posVm2.savedStateHandle["adhoc_packing_charge"] = value2
                }
            }
        }
    }
}
