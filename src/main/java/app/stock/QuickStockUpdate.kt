/*
 * Records an inward stock movement for one product from the quick inward dialog and reports the
 * outcome. It passes the entered values and the chosen payment mode to
 * purchaseRepository.quickInward. It then branches on the returned Result to either publish the
 * new stock level and close, or stay open for a retry.
 */
package app.stock

import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * One-step inward: add quantity to the product's existing stock.
 */
suspend fun QuickStockInwardFragment.`run`(
    productId: String,
    quantity: Double,
    unitCost: Double?,
    batchNumber: String,
    note: String,
    cashCheckBox: MaterialCheckBox,
    paymentGroup: MaterialButtonToggleGroup,
    submitButton: MaterialButton
) {
    // An expense is requested only when the selected payment mode is exactly "CASH" and the cash
    // checkbox is ticked; any other mode ignores the checkbox.
    val result = purchaseRepository.quickInward(
        productId = productId,
        quantity = quantity,
        unitCost = unitCost,
        supplierName = batchNumber,
        note = note,
        paymentMode = QuickStockInwardFragment.getSelectedPaymentMode(paymentGroup),
        createExpense = QuickStockInwardFragment.getSelectedPaymentMode(paymentGroup) == "CASH" && cashCheckBox.isChecked
    )

    // On success the new stock goes out under "request_quick_stock_inward" before dismiss().
    // Failure leaves the dialog open and re-enables the submit button so the user can retry.
    result.fold(
        onSuccess = { newStock ->
            val unit = product?.measurementUnit ?: ""
            Toast.makeText(context, "Stock updated! New stock: $newStock $unit", Toast.LENGTH_SHORT).show()
            setFragmentResult(
                "request_quick_stock_inward",
                bundleOf(
                    "product_id" to productId,
                    "new_stock" to newStock
                )
            )
            dismiss()
        },
        onFailure = { error ->
            submitButton.isEnabled = true
            Toast.makeText(context, "Failed to update stock: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    )
}
