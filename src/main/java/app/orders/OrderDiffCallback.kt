/*
 * Compares the adapter's current orders with a new list for list diffing. The old side is read
 * live from adapter.items, so the diff must run before adapter.items is replaced.
 */
package app.orders

import androidx.recyclerview.widget.DiffUtil.Callback as BaseDiffCallback

class OrderDiffCallback(
    val adapter: OrderListAdapter,
    val newList: List<PendingOrder>
) : BaseDiffCallback() {
    override fun getOldListSize(): Int {
        return adapter.items.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Rows count as the same order when their sale ids match, even if other fields changed.
        return adapter.items[oldItemPosition].sale.id == newList[newItemPosition].sale.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Contents match only when sale, items, productImages, repeatOrderCount and customer are
        // all equal by ==.
        return adapter.items[oldItemPosition].sale == newList[newItemPosition].sale &&
            adapter.items[oldItemPosition].items == newList[newItemPosition].items &&
            adapter.items[oldItemPosition].productImages == newList[newItemPosition].productImages &&
            adapter.items[oldItemPosition].repeatOrderCount == newList[newItemPosition].repeatOrderCount &&
            adapter.items[oldItemPosition].customer == newList[newItemPosition].customer
    }
}
