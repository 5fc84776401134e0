/*
 * Popup menu handler whose action code picks the branch; target and data are cast to what that
 * branch expects. Code 6 is a stock-audit row's overflow menu (ClickHandler 18): the holder and the
 * item bound when the menu opened. Item 1 confirms the count as matching the stock, 2 sets the
 * count to zero and 3 resets the item to uncounted.
 */
package app.customers

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.stock.AuditItemViewHolder
import app.stock.StockAuditItemUiModel

class PopupMenuClickListener(
    val action: Int,
    val target: Any?,
    val data: Any?
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (action) {
            6 -> {
                val holder = target as AuditItemViewHolder
                val auditItem = data as StockAuditItemUiModel
                when (item.itemId) {
                    1 -> holder.onConfirmMatch(auditItem.productId)
                    2 -> holder.onCountChanged(auditItem.productId, 0.0)
                    3 -> holder.onResetToUncounted(auditItem.productId)
                    else -> return false
                }
                return true
            }
        }
        return false
    }
}
