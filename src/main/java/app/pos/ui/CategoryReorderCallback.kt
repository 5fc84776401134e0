/*
 * Drag-to-reorder for the category list, with no swipe. Each drag step swaps entries in the host
 * fragment's adapter list. When the drag ends, the resulting id order is written through the
 * fragment's repository. The callback reads the adapter through the sheet every time, so it always
 * works on the adapter currently attached.
 */
package app.pos.ui

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

/**
 * ItemTouchHelper callback implementing drag-to-reorder for the category management list.
 *
 * Dragging any row up or down swaps it with its neighbour in [CategoryAdapter], providing
 * immediate visual feedback. When the gesture ends ([clearView]) the full updated list of
 * category ids is saved on the IO dispatcher.
 */
internal class CategoryReorderCallback(private val fragment: CategoryFragment) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    0
) {

    /**
     * Called as the item is dragged over another position. Swaps the two items immediately
     * in the adapter's backing list so the user sees the reorder in real time.
     *
     * Returns `false` when either position is unknown; out-of-bounds positions are left
     * unchanged but still return `true`.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // `adapterPosition` can be `NO_POSITION` while a layout pass is pending, and returning
        // false then makes the drag wait for the next move.
        val fromPosition = viewHolder.adapterPosition
        val toPosition   = target.adapterPosition
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) return false
        val ca = fragment.categoryAdapter ?: return false
        if (fromPosition < 0 || fromPosition >= ca.categories.size ||
            toPosition   < 0 || toPosition   >= ca.categories.size) return true
        // A long drag comes as a series of single-step calls. Moving row 0 to row 3 is 0→1, 1→2,
        // 2→3, and the chained swaps give the same result as one move.
        Collections.swap(ca.categories, fromPosition, toPosition)
        ca.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /** Number of order saves still running; read and written only on the main thread. */
    private var activeSaves = 0

    /** No swipe gesture. */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /** Called when drag ends. Saves the full new order in the background. */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val ca = fragment.categoryAdapter ?: return
        // The ids are taken on the main thread before the launch, so the IO coroutine saves a
        // fixed snapshot, not a list the next drag could change.
        val sortedIds = ca.categories.map { it.id }
        // Tied to the view lifecycle, so the save is cancelled if the view is destroyed first.
        // `clearView` also runs after a drag that moved nothing, which saves the same order again.
        ca.fragment.viewLifecycleOwner.lifecycleScope.launch {
            // The flag stays set only while any save runs, and `finally` clears it even if
            // `updateCategorySortOrder` throws.
            ca.fragment.skipAuthChange = true
            activeSaves++
            try {
                withContext(Dispatchers.IO) {
                    ca.fragment.categoryRepository.reorderCategories(sortedIds)
                }
            } finally {
                if (--activeSaves == 0) ca.fragment.skipAuthChange = false
            }
        }
    }
}
