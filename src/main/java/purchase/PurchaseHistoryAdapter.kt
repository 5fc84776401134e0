/*
 * Shows saved purchases as rows in a list. onCreateViewHolder inflates the row layout and wraps it
 * in a PurchaseHistoryViewHolder. onBindViewHolder casts the holder and the item at its position back to those types
 * and fills the row's text, so every holder must come from onCreateViewHolder and every item must be a
 * PurchaseEntity.
 */
package purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import app.menu.PaymentUtils
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.pos.R
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import java.util.Locale

/**
 * Adapter for the purchase history list.
 */
class PurchaseHistoryAdapter(
    callback: DiffUtil.ItemCallback<Any>
) : ListAdapter<Any, RecyclerView.ViewHolder>(callback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent applies its layout params to the row, while false leaves attaching
        // the row to the list.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_purchase_history, parent, false)
        return PurchaseHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PurchaseHistoryViewHolder
        val purchase = getItem(position) as PurchaseEntity

        val invoiceRef = purchase.invoiceNumber

        viewHolder.purchaseNumber.text = purchase.purchaseNumber
        viewHolder.date.text = viewHolder.dateFormat.format(Date(purchase.purchaseDate))
        viewHolder.paymentMode.text = purchase.paymentMode
        val supplierName = purchase.supplierName
        // A blank name, such as "" or "  ", shows "Direct Inward" instead of an empty line.
        viewHolder.supplier.text = if (supplierName.isBlank()) "Direct Inward" else supplierName
        // An invoice number "INV7" shows "Bill #INV7". A null or blank one shows "No Bill #".
        viewHolder.invoiceRef.text = if (invoiceRef.isNullOrBlank()) "No Bill #" else "Bill #$invoiceRef"
        // Locale.US keeps ASCII digits and a dot decimal point on any device. For example, 3 items
        // and 4.0 units give "3 items • 4.0 units inward".
        viewHolder.itemsCount.text = String.format(
            Locale.US,
            "%d items • %.1f units inward",
            purchase.itemCount,
            purchase.totalQuantity
        )
        viewHolder.totalAmount.text = PaymentUtils.formatCurrencyAmount(purchase.totalAmount)
    }
}
