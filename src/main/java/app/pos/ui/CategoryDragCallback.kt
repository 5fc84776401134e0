/*
 * Handles drag reordering of the POS fragment's category list while keeping the item at position 0
 * fixed. When a drag starts (j with action state 2), the callback clears orderChanged, marks the
 * adapter expanded and lifts the card. Each accepted move (i) reorders the adapter's items and
 * sets orderChanged. When the drag ends (b), it restores the card. If the order changed, it passes
 * the non-virtual category ids to the adapter's itemDecoration callback and shows a toast.
 * orderChanged is the only state these calls share.
 */
package app.pos.ui

import android.view.HapticFeedbackConstants
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import java.util.Collections

class CategoryDragCallback(
    val posFragment: PosFragment
) : ItemTouchHelper.SimpleCallback(
    3,
    0
) {
    /**
     * Set by a successful move, cleared when a drag starts and after the toast; b reads it to
     * decide whether to report the new order.
     */
    var orderChanged = false

    // The first category (position 0) can neither be dragged nor replaced.
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        return if (position <= 0) 0 else super.getDragDirs(recyclerView, viewHolder)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val position = viewHolder.bindingAdapterPosition
        val targetPosition = target.bindingAdapterPosition
        // Rejects any move that involves position 0, so the first category always stays first.
        return if (position <= 0 || targetPosition <= 0) {
            false
        } else {
            val categoryAdapter = posFragment.categoryAdapter
            val items = categoryAdapter.items
            val size = items.size
            // Rechecks both indices against the current item count; an out-of-range index returns
            // false and leaves the list untouched.
            val moved = position > 0 && targetPosition > 0 && position >= 0 && position < size && targetPosition >= 0 && targetPosition < size
            if (moved) {
                // Moving down walks the item forward with adjacent swaps; for example, 2 to 4
                // swaps (2,3) and then (3,4), shifting the old items 3 and 4 up by one.
                if (position < targetPosition) {
                    var i = position
                    while (i < targetPosition) {
                        Collections.swap(items, i, i + 1)
                        i++
                    }
                } else if (targetPosition + 1 <= position) {
                    var i = position
                    while (true) {
                        Collections.swap(items, i, i - 1)
                        if (i == targetPosition + 1) {
                            break
                        }
                        i--
                    }
                }
                // Called only after items has already been rearranged by the swaps above.
                categoryAdapter.notifyItemMoved(position, targetPosition)
            }
            if (moved) {
                orderChanged = true
            }
            moved
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val itemView = viewHolder.itemView
        itemView.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1.0f)
            .setDuration(150L)
            .start()
        itemView.findViewById<MaterialCardView>(R.id.category_card)?.setCardElevation(0.0f)
        itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        posFragment.categoryAdapter.isExpanded = false
        // Reports only when at least one move succeeded during this drag.
        if (orderChanged) {
            // Leaves out virtual entries, so the id list holds only real categories in their new
            // order.
            val filtered = posFragment.categoryAdapter.items.filterNot { (it as CategoryItemUiModel).isAllFilter }
            val ids = mutableListOf<String>()
            val iterator = filtered.iterator()
            while (iterator.hasNext()) {
                ids.add((iterator.next() as CategoryItemUiModel).id)
            }
            // itemDecoration is nullable; when it is null the new order goes nowhere, yet the
            // toast still shows.
            posFragment.categoryAdapter.itemDecoration?.invoke(ids)
            val context = posFragment.context
            if (context != null) {
                Toast.makeText(context, R.string.category_order_updated, Toast.LENGTH_SHORT).show()
                // Reset only when a context exists; otherwise orderChanged stays true until the
                // next drag start clears it.
                orderChanged = false
            }
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Accepts a drop target only past position 0.
     */
    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = target.bindingAdapterPosition > 0

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Only action state 2 with a non-null holder lifts the card; every other state does
        // nothing here.
        if (actionState == 2 && viewHolder != null) {
            val itemView = viewHolder.itemView
            orderChanged = false
            posFragment.categoryAdapter.isExpanded = true
            itemView.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .alpha(0.85f)
                .setDuration(150L)
                .start()
            itemView.findViewById<MaterialCardView>(R.id.category_card)?.setCardElevation(16.0f)
            itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
    }

}
