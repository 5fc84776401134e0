/*
 * Looks up the seven text views of a purchase history row once, when the holder is built, so
 * binding only has to set their text. It also gives each row its own date formatter, which the
 * adapter uses when it binds the row.
 */
package purchase

import android.view.View
import android.widget.TextView
import com.oblelin.pos.R
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * ViewHolder for purchase list cards / rows.
 */
class PurchaseHistoryViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    val purchaseNumber: TextView = view.requireViewById(R.id.text_purchase_number)
    val date: TextView = view.requireViewById(R.id.text_purchase_date)
    val paymentMode: TextView = view.requireViewById(R.id.text_purchase_payment_mode)
    val supplier: TextView = view.requireViewById(R.id.text_purchase_supplier)
    val invoiceRef: TextView = view.requireViewById(R.id.text_purchase_invoice_ref)
    val itemsCount: TextView = view.requireViewById(R.id.text_purchase_items_count)
    val totalAmount: TextView = view.requireViewById(R.id.text_purchase_total_amount)
    /**
     * The pattern gives a two-digit day, short month name, year and 12-hour time with an AM/PM
     * marker. Month and marker names come from the device's default locale, read when the holder
     * is created.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
}
