/*
 * Gives PurchaseEntryFragment one function object whose behaviour is picked by index. Index 0
 * looks up a product by id. Index 1 turns a picked date into the purchase date. Index 2 opens a
 * dialog to edit a line. Any other index removes a line and shows a snackbar with an undo action.
 * The date and removal branches write straight into the view model's _uiState, and the edit dialog
 * passes its fields to PurchaseDialogShowListener.
 */
package purchase

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.currency.CurrencyFormatter
import app.customers.ClickHandler
import com.oblelin.datafleepos.data.local.entity.PurchaseItemEntity
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.flow.update

/**
 * The index is fixed when the object is built and picks the branch on every call; obj must have
 * the type that branch casts to, or the cast throws.
 */
class PurchaseEntryHandler(val fragment: PurchaseEntryFragment, val index: Int) : (Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        when (index) {
            0 -> {
                // Returns null when productsById has no entry for that id.
                return fragment.productsById[obj as String]
            }
            1 -> {
                val longValue = obj as Long
                val purchaseEntryFragment = fragment
                val purchaseEntryViewModel = purchaseEntryFragment.viewModel
                // The picked millis are read in UTC so that YEAR, MONTH and DAY_OF_MONTH give the
                // picked day whatever the device zone is. That day is then rebuilt at local 12:00
                // in calendar2.
                val timeZone = TimeZone.getTimeZone("UTC")
                val calendar = Calendar.getInstance(timeZone)
                calendar.timeInMillis = longValue
                val calendar2 = Calendar.getInstance()
                calendar2.clear()
                calendar2.set(calendar.get(1), calendar.get(2), calendar.get(5), 12, 0)
                val timeInMillis = calendar2.timeInMillis
                var currentTimeMillis = System.currentTimeMillis()
                val calendar3 = Calendar.getInstance()
                calendar3.timeInMillis = timeInMillis
                val calendar4 = Calendar.getInstance()
                calendar4.timeInMillis = currentTimeMillis
                // Year times 1000 plus day of year gives a day key that sorts correctly, because a
                // day of year never reaches 1000: day 65 of a year Y gives Y*1000+65. A key later
                // than today's is refused with a toast and leaves state untouched.
                if ((calendar3.get(1) * 1000) + calendar3.get(6) > (calendar4.get(1) * 1000) + calendar4.get(6)) {
                    val requireContext = purchaseEntryFragment.requireContext()
                    Toast.makeText(requireContext, R.string.purchase_date_future_refused, 0).show()
                } else {
                    // A picked day equal to today keeps the current time. Any earlier day is
                    // stored at local 12:00:00.000.
                    if (((calendar3.get(1) * 1000) + calendar3.get(6)) != (calendar4.get(1) * 1000) + calendar4.get(6)) {
                        calendar3.set(11, 12)
                        calendar3.set(12, 0)
                        calendar3.set(13, 0)
                        calendar3.set(14, 0)
                        currentTimeMillis = calendar3.timeInMillis
                    }
                    purchaseEntryViewModel._uiState.update { it.copy(purchaseDate = currentTimeMillis) }
                }
                return Unit
            }
            2 -> {
                val purchaseItemEntity = obj as PurchaseItemEntity
                val purchaseEntryFragment2 = fragment
                val viewInflate = purchaseEntryFragment2.layoutInflater.inflate(R.layout.dialog_edit_purchase_line, null)
                val textInputLayout = viewInflate.findViewById<View>(R.id.layout_edit_line_qty) as TextInputLayout
                val textInputEditText = viewInflate.findViewById<View>(R.id.input_edit_line_qty) as TextInputEditText
                val textInputLayout2 = viewInflate.findViewById<View>(R.id.layout_edit_line_cost) as TextInputLayout
                val textInputEditText2 = viewInflate.findViewById<View>(R.id.input_edit_line_cost) as TextInputEditText
                textInputLayout2.prefixText = CurrencyFormatter.formatWithDecimals(2, "") + " "
                // Zero gets a plain "0" instead of the scaled zero stripTrailingZeros may leave
                val quantity = BigDecimal.valueOf(purchaseItemEntity.quantity)
                textInputEditText.setText(
                    (if (quantity.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else quantity.stripTrailingZeros()).toPlainString()
                )
                // Formatted the same way as quantity: 100.0 strips to 1E+2, and toPlainString
                // turns it back into "100".
                val unitCost = BigDecimal.valueOf(purchaseItemEntity.unitCost)
                textInputEditText2.setText(
                    (if (unitCost.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else unitCost.stripTrailingZeros()).toPlainString()
                )
                val alertDialogBuilder = MaterialAlertDialogBuilder(purchaseEntryFragment2.requireContext())
                alertDialogBuilder.setTitle(purchaseItemEntity.productName)
                alertDialogBuilder.setView(viewInflate)
                // Both buttons are added with null listeners. The dialog, both fields and their
                // layouts are passed to PurchaseDialogShowListener, which runs when the dialog is
                // shown.
                alertDialogBuilder.setPositiveButton(R.string.purchase_save_line, null)
                alertDialogBuilder.setNegativeButton(R.string.purchase_cancel, null)
                val dialog = alertDialogBuilder.create()
                dialog.setOnShowListener(PurchaseDialogShowListener(dialog, purchaseEntryFragment2, purchaseItemEntity, textInputEditText, textInputEditText2, textInputLayout, textInputLayout2))
                dialog.show()
                return Unit
            }
            else -> {
                val purchaseItemEntity2 = obj as PurchaseItemEntity
                val purchaseEntryFragment3 = fragment
                val purchaseEntryViewModel3 = purchaseEntryFragment3.viewModel
                val lineId = purchaseItemEntity2.id
                val uiState = purchaseEntryViewModel3._uiState
                val items = uiState.value.items
                // Linear search for the line's position by id. i2 ends as the index of the first
                // match, or -1 when no item has that id.
                val iterator = items.iterator()
                var i2 = 0
                while (true) {
                    if (!iterator.hasNext()) {
                        i2 = -1
                        break
                    }
                    if (iterator.next().id == lineId) {
                        break
                    }
                    i2++
                }
                val removedPurchaseLine: RemovedPurchaseLine?
                if (i2 < 0) {
                    removedPurchaseLine = null
                } else {
                    // The removed item and its old index are kept before the filter runs. The
                    // filter then drops every item with that id.
                    removedPurchaseLine = RemovedPurchaseLine(items[i2], i2)
                    uiState.update { state -> state.copy(items = state.items.filter { item -> item.id != lineId }) }
                }
                if (removedPurchaseLine != null) {
                    val snackbar = Snackbar.make(purchaseEntryFragment3.requireView(), purchaseEntryFragment3.getString(R.string.purchase_line_removed, purchaseItemEntity2.productName), Snackbar.LENGTH_SHORT)
                    // The undo handler gets the fragment and the removed line with its position.
                    val undoListener = ClickHandler(19, purchaseEntryFragment3, removedPurchaseLine)
                    val text = snackbar.h.getText(R.string.purchase_undo)
                    val actionView = (snackbar.i.getChildAt(0) as SnackbarContentLayout).actionView
                    // With an empty undo label the action view is hidden and its listener cleared.
                    // Otherwise the undo handler is wrapped together with the snackbar in a second
                    // ClickHandler.
                    if (!TextUtils.isEmpty(text)) {
                        snackbar.B = true
                        actionView.visibility = View.VISIBLE
                        actionView.text = text
                        actionView.setOnClickListener(ClickHandler(5, snackbar, undoListener))
                    } else {
                        actionView.visibility = View.GONE
                        actionView.setOnClickListener(null)
                        snackbar.B = false
                    }
                    snackbar.show()
                }
                return Unit
            }
        }
    }
}
