/*
 * Routes clicks for order approval, printer setup scrolling, product entry and support requests
 * through one View.OnClickListener. The kind given at construction picks a branch in onClick, and
 * that branch casts the four untyped slots back to the types it expects, so each caller must fill
 * the slots in the order its branch reads them.
 */
package app.orders

import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import app.catalogue.AddGlobalProductBottomSheet
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.google.android.material.textfield.TextInputEditText
import app.currency.CurrencyFormatter
import app.support.SupportRequestAdapter

// Shared click listener; kind selects which set of captured values the four slots hold.
class OrderClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int
) : View.OnClickListener {
    /**
     * The casts are unchecked, so a slot holding the wrong type for its kind fails with
     * ClassCastException on click, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val sale = first as SaleEntity
                val onApprove = second as (PendingOrder) -> Unit
                val holder = fourth as PendingOrder
                val onDecline = third as (PendingOrder) -> Unit
                // Only the exact, case-sensitive status COMPLETED calls onApprove; any other
                // status, such as PENDING, calls onDecline with the same holder.
                if (sale.status == "COMPLETED") {
                    onApprove(holder)
                } else {
                    onDecline(holder)
                }
            }
            1 -> {
                val recyclerView = first as NestedScrollView
                val fragment = second as PrinterSetupFragment
                val requireView = third as View
                val appBarLayout = fourth as View
                // postDelayed scrolls the scroll view to the top of the fourth slot's view on its
                // message queue 100 ms after the click.
                recyclerView.postDelayed({ recyclerView.smoothScrollTo(0, appBarLayout.top) }, 100L)
            }
            2 -> {
                val etSellingPrice = first as TextInputEditText
                val sheet = second as AddGlobalProductBottomSheet
                val etCostPrice = third as EditText
                val etOpeningStock = fourth as TextInputEditText
                // When parseAmount yields null for the trimmed text, the product's existing price
                // is used instead.
                val sellingPrice = CurrencyFormatter.parseAmount(etSellingPrice.text?.toString()?.trim() ?: "") ?: sheet.product.price
                if (sellingPrice <= 0) {
                    Toast.makeText(sheet.requireContext(), "Please enter a valid selling price greater than 0", Toast.LENGTH_SHORT).show()
                    // Returning here keeps the sheet open so the user can correct the price.
                    return
                }
                val costPrice = CurrencyFormatter.parseAmount(etCostPrice.text?.toString()?.trim() ?: "") ?: 0.0
                // Cost and stock default to 0.0 when not parsed, and negatives are clamped, so a
                // parsed -5.0 becomes 0.0.
                val safeCostPrice = if (costPrice < 0) 0.0 else costPrice
                val openingStock = CurrencyFormatter.parseAmount(etOpeningStock.text?.toString()?.trim() ?: "") ?: 0.0
                val safeOpeningStock = if (openingStock < 0) 0.0 else openingStock
                sheet.dismiss()
                sheet.onProductAdded(sellingPrice, safeCostPrice, safeOpeningStock)
            }
            else -> {
                val adapter = first as SupportRequestAdapter
                val req = second as Map<String, Any?>
                val type = third as String
                // docId!! throws NullPointerException when the fourth slot is null, so a null
                // docId never reaches clickHandler.
                val docId = fourth as String?
                adapter.clickHandler.invoke(req, type, docId!!)
            }
        }
    }

    /**
     * Stores onDecline in the third slot and holder in the fourth, matching the reads in branch 0,
     * and fixes kind to 0.
     */
    constructor(
        sale: SaleEntity,
        onApprove: (PendingOrder) -> Unit,
        holder: PendingOrder,
        onDecline: (PendingOrder) -> Unit
    ) : this(
        sale, onApprove, onDecline, holder, 0
    )
}
