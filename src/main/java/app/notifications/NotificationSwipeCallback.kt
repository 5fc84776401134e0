/*
 * Handles swipes for two lists, chosen by constructor: the product list (mode 1) and the
 * notifications sheet (mode 0). A product swipe queues a ProductListItemAction until the activity
 * is ready and redraws the row so it returns to place. A notification swipe adds its id to the
 * day's dismissed set, marks it read and shows a toast.
 */
package app.notifications

import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.auth.SuspendedTask
import app.repository.NotificationRepository
import app.stock.ProductListItemAction
import com.oblelin.datafleepos.ui.products.ProductListFragment
import kotlinx.coroutines.launch

/**
 * Swipe callback for the notifications sheet and the product list.
 */
internal class NotificationSwipeCallback : ItemTouchHelper.SimpleCallback {
    private val mode: Int
    private val target: Any

    /**
     * Swipe flag 4 equals ItemTouchHelper.LEFT, so product rows swipe only leftward; drag flags
     * are 0.
     */
    constructor(productListFragment: ProductListFragment) : super(0, 4) {
        mode = 1
        target = productListFragment
    }

    /**
     * Notification rows can be swiped either way; drag flags are 0.
     */
    constructor(fragment: NotificationsBottomSheet) : super(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        mode = 0
        target = fragment
    }

    /**
     * Reordering is never allowed.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (mode != 0) {
            val productListFragment = target as ProductListFragment
            val productListAdapter = productListFragment.productAdapter
            val adapterPosition = viewHolder.adapterPosition
            // -1 is RecyclerView.NO_POSITION, which is returned when the row is no longer bound to
            // a position.
            if (adapterPosition != -1) {
                val product = productListAdapter.currentList[adapterPosition]
                productListFragment.runWithVerification(ProductListItemAction(productListFragment, product, 1)::invoke)
                productListAdapter.notifyItemChanged(adapterPosition)
            }
        } else {
            val notificationsBottomSheet = target as NotificationsBottomSheet
            val position = viewHolder.adapterPosition
            
            // getOrNull skips -1 and any stale position past the current items.
            val notification = notificationsBottomSheet.adapter.items.getOrNull(position) as app.model.AppNotification?
            if (notification != null) {
                val repository = notificationsBottomSheet.notificationRepository
                val notificationId = notification.id
                // This one id also launches a SuspendedTask on the repository scope before the
                // normal dismissal.
                if (notificationId == "pending_pro_order_warning") {
                    repository.scope.launch { repository.sessionPreferences.setSyncRequired(false) }
                }
                // Dismissals only last for the current day
                val today = NotificationRepository.currentDate()
                val dismissed: Set<String>
                // Example: with yesterday's date stored, the date becomes today and the saved set
                // is emptied, so only this id ends up dismissed.
                if (repository.dismissedNotificationsDate != today) {
                    repository.dismissedNotificationsDate = today
                    dismissed = emptySet()
                    repository.dismissAll(dismissed)
                } else {
                    dismissed = repository.dismissedNotificationKeys.value
                }
                // Copied because the repository's set is read-only; the copy is then saved whole.
                val currentDismissed = dismissed.toMutableSet()
                currentDismissed.add(notificationId)
                repository.dismissAll(currentDismissed)
                repository.markAsRead(notificationId)
                
                val context = notificationsBottomSheet.requireContext()
                Toast.makeText(context, "Notification dismissed for today", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
