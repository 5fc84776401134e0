/*
 * Dispatches on variant to one of seven UI or storage actions, casting argument, first, second and
 * third to whatever that branch needs. The actions are: writing a verified Play purchase snapshot
 * into preferences; finishing a category save in an edit sheet; routing a completed sale to the
 * receipt preview and success audio; revealing the POS cart bar; applying currency prefixes and a
 * draft prompt in product editing; showing a purchase list or its empty view; and restarting the
 * license expiry watcher. A branch handed objects of the wrong type fails with ClassCastException.
 * Only the purchase list variant (5) has a caller now; the others stand in UiUpdateCoroutineUnbuilt.kt,
 * out of the build.
 */
package app.license

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment

internal class UiUpdateCoroutine(
    private val variant: Int,
    private var argument: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) {
    @Suppress("UNCHECKED_CAST")
    fun invokeSuspend(): Any {
        when (variant) {
            5 -> {
                val items = argument as List<Nothing>
                // An empty list shows the empty view and hides the RecyclerView; the list is
                // submitted either way, so the adapter drops old rows.
                val emptyView = items.isEmpty()
                (first as View).visibility    = if (emptyView) View.VISIBLE else View.GONE
                (second as RecyclerView).visibility = if (emptyView) View.GONE   else View.VISIBLE
                (third as PurchaseListFragment).adapter.submitList(items)
            }
        }
        return Unit
    }
}
