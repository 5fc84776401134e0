/*
 * Collects PurchaseEntryUiState and pushes each state into the purchase screen's views: number,
 * date, payment mode, drawer checkbox, selected product, lines, totals and the save button. Each
 * emit redraws from the whole state, so it does not depend on which field changed. The toggle
 * group and checkbox are only touched when their value differs from the state. Money is summed in
 * paise and divided by 100 for display.
 */
package purchase

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.menu.PaymentUtils
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.flow.FlowCollector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PurchaseEntryBinder(
    val purchaseNumberView: TextView,
    val dateInput: TextInputEditText,
    val purchaseFragment: PurchaseEntryFragment,
    val paymentModeGroup: MaterialButtonToggleGroup,
    val paidFromDrawerCheck: MaterialCheckBox,
    val selectedProductView: TextView,
    val sectionHeaderView: TextView,
    val emptyItemsView: TextView,
    val itemsList: RecyclerView,
    val itemCountView: TextView,
    val totalAmountView: TextView,
    val totalPaidView: TextView,
    val saveButton: MaterialButton
) : FlowCollector<PurchaseEntryUiState> {

    override suspend fun emit(state: PurchaseEntryUiState) {
        purchaseNumberView.text = state.purchaseNumber

        // Date display
        val purchaseDate = state.purchaseDate
        val nowMillis = System.currentTimeMillis()
        val purchaseCal = Calendar.getInstance().apply { timeInMillis = purchaseDate }
        val nowCal = Calendar.getInstance().apply { timeInMillis = nowMillis }
        
        // Compares year and day of year in the device zone. Today is shown as the day and short
        // month wrapped in purchase_date_today; other days add the year.
        val isToday = purchaseCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) &&
                purchaseCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)

        val text = if (isToday) {
            val formatted = SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(purchaseDate))
            purchaseFragment.getString(R.string.purchase_date_today, formatted)
        } else {
            SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(purchaseDate))
        }
        dateInput.setText(text)

        // Any unknown payment mode falls back to the cash button.
        val modeId = when (state.paymentMode) {
            "CASH" -> R.id.button_mode_cash
            "UPI" -> R.id.button_mode_upi
            "BANK" -> R.id.button_mode_bank
            "CREDIT" -> R.id.button_mode_credit
            else -> R.id.button_mode_cash
        }
        // The group is only touched when its checked id differs from the mode's button.
        if (paymentModeGroup.getCheckedButtonId() != modeId) {
            paymentModeGroup.b(modeId, true)
        }
        // The checkbox shows only for CASH, but its checked state and label are updated for every
        // mode.
        paidFromDrawerCheck.setVisibility(if (state.paymentMode == "CASH") View.VISIBLE else View.GONE)
        if (paidFromDrawerCheck.isChecked != state.paidFromDrawer) {
            paidFromDrawerCheck.isChecked = state.paidFromDrawer
        }
        // Sums line totals in paise: for example, 12550 + 4000 = 16550, shown as
        // formatMoney(165.5).
        val cashTotal = state.items.sumOf { it.totalCostPaise }
        paidFromDrawerCheck.setText(purchaseFragment.getString(R.string.purchase_paid_from_drawer, CurrencyFormatter.formatMoney(cashTotal / 100.0)))

        // Product info
        val selected = state.selectedProduct
        selectedProductView.setVisibility(if (selected != null) View.VISIBLE else View.GONE)
        if (selected != null) {
            val current = purchaseFragment.productsById[selected.id]
            // Stock comes from the fragment's current productsById entry when there is one, and
            // from the copy held in state otherwise.
            val stock = current?.stockQuantity ?: selected.stockQuantity
            selectedProductView.setText(
                purchaseFragment.getString(
                    R.string.purchase_selected_product,
                    selected.name,
                    PaymentUtils.formatQuantity(stock, selected.measurementUnit)
                )
            )
        }

        // Lines
        val items = state.items
        sectionHeaderView.setText(purchaseFragment.getString(R.string.purchase_section_items, items.size))
        
        emptyItemsView.setVisibility(if (items.isEmpty()) View.VISIBLE else View.GONE)
        itemsList.setVisibility(if (items.isEmpty()) View.GONE else View.VISIBLE)
        purchaseFragment.linesAdapter.submitList(items)

        itemCountView.text = items.size.toString()
        val totalQty = items.sumOf { it.quantity }
        // Shows the summed quantity, not money, formatted with an empty unit.
        totalAmountView.text = PaymentUtils.formatQuantity(totalQty, "")
        val totalPaid = items.sumOf { it.totalCostPaise }
        totalPaidView.text = CurrencyFormatter.formatMoney(totalPaid / 100.0)

        // Save button
        val canSave = items.isNotEmpty() && !state.isSaving
        // Save is enabled only with at least one line and no save in progress; when disabled it is
        // drawn at 45% opacity.
        saveButton.isEnabled = canSave
        saveButton.alpha = if (saveButton.isEnabled) 1.0f else 0.45f
        saveButton.text = purchaseFragment.getString(
            if (state.isSaving) R.string.purchase_saving else R.string.purchase_save
        )
    }
}
