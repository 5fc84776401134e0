/*
 * Small helpers shared by the sales history, sale detail and customer ledger screens: the local
 * start of a day, whether a sale still counts, and a picker for the method a payment is made in.
 */
package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import java.util.Calendar

object CompareUtil {

    /** Local midnight of the day that holds [timeMillis]. */
    @JvmStatic
    fun startOfDay(timeMillis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = timeMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** A refunded or cancelled sale no longer counts toward totals. */
    @JvmStatic
    fun isActiveSale(sale: SaleEntity): Boolean =
        sale.paymentStatus != "REFUNDED" && sale.paymentStatus != "CANCELLED"

    /** Asks how [amountText] is paid (CASH, UPI or CARD) and hands the chosen mode to [onPicked]. */
    @JvmStatic
    fun showPaymentMethodPicker(context: Context, amountText: String, onPicked: (String) -> Any?) {
        val modes = arrayOf("CASH", "UPI", "CARD")
        AlertDialog.Builder(context)
            .setTitle(amountText)
            .setItems(modes) { dialog, which ->
                dialog.dismiss()
                onPicked(modes[which])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** The sales that totals count: see [CompareUtil.isActiveSale]. */
fun SaleEntity.isPaidSale(): Boolean = CompareUtil.isActiveSale(this)
