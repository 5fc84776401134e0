/*
 * Dispatches on variant to one of seven UI or storage actions, casting argument, first, second and
 * third to whatever that branch needs. The actions are: writing a verified Play purchase snapshot
 * into preferences; finishing a category save in an edit sheet; routing a completed sale to the
 * receipt preview and success audio; revealing the POS cart bar; applying currency prefixes and a
 * draft prompt in product editing; showing a purchase list or its empty view; and restarting the
 * license expiry watcher. A branch handed objects of the wrong type fails with ClassCastException.
 * The completed-sale variant (2, PosFragment) and the purchase list variant (5) have callers now; the
 * others stand in UiUpdateCoroutineUnbuilt.kt, out of the build.
 */
package app.license

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.pos.ui.CompletedSaleEvent
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment
import com.oblelin.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
            2 -> {
                val fragment = first as PosFragment
                val event = argument as CompletedSaleEvent
                val autoPrint = event.shouldAutoPrintReceipt
                val playAudio = event.shouldPlayPaymentSuccessAudio
                // Nothing happens unless the sale asks for printing or audio; the receipt preview
                // opens for either, and auto_print tells that screen whether to print.
                if (autoPrint || playAudio) {
                    // isAdded and runCatching together keep a detached fragment or a navigate call
                    // from a different destination from crashing; a failed navigation is dropped.
                    if (fragment.isAdded) {
                        runCatching {
                            fragment.findNavController().navigate(
                                R.id.action_posFragment_to_receiptPreviewFragment,
                                bundleOf(
                                    "sale_id" to event.saleId,
                                    "auto_print" to autoPrint,
                                    "from_register" to true
                                )
                            )
                        }
                    }
                    // Audio is not played here for UPI_QR payments; for other modes it runs in the
                    // supplied scope, so this handler returns at once.
                    if (playAudio && event.paymentMode != "UPI_QR") {
                        (third as CoroutineScope).launch {
                            fragment.playPaymentSuccessAudio(event)
                        }
                    }
                }
            }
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
