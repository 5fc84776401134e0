/*
 * Dispatches a three-argument callback to one of several behaviours chosen by kind, casting the
 * stored receiver and the arguments to the types that branch expects. Kinds 2 and 3 forward an
 * order item status change to a view model. Kind 4 opens a support-request detail sheet built from
 * a raw data map. Any kind outside 0 to 4 passes the first argument on as a Throwable.
 */
package jf

import android.os.Bundle
import callbacks.ConnectionAction
import app.dispatch.DispatchingFunction
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.ui.orders.OrdersFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import app.orders.PendingOrder
import app.orders.QrOrdersBottomSheet
import support.FetchUiState
import app.support.SupportRequestDetailFragment

class b_2(
    val receiver: Any?,
    val kind: Int
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * This constructor ignores its second argument and always selects kind 0.
     */
    constructor(mutex: d_2, continuation: c_2) : this(mutex, 0)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val mutex = receiver as d_2
                d_2.s.set(mutex, null)
                mutex.c(null)
            }
            1 -> (receiver as i_2).f()
            2 -> (receiver as OrdersFragment).viewModel.updateItemStatus(p1 as PendingOrder, p2 as SaleItemEntity, p3 as String)
            3 -> (receiver as QrOrdersBottomSheet).viewModel.updateItemStatus(p1 as PendingOrder, p2 as SaleItemEntity, p3 as String)
            4 -> {
                val fragment = receiver as MySupportRequestsFragment
                val data = p1 as Map<*, *>
                val ticketId = p2 as String
                val date = p3 as String
                // Missing or wrongly typed map entries fall back to defaults: an empty id and
                // message, status "NEW", and null for the optional text fields.
                val docId = data["id"] as? String ?: ""
                val status = data["status"] as? String ?: "NEW"
                val category = data["category"] as? String
                val msg = data["message"] as? String ?: ""
                val attachmentUrl = data["attachmentUrl"] as? String
                // The admin reply is read from adminReply first, and from replyMessage only when
                // adminReply is absent or not a String.
                val adminReply = (data["adminReply"] as? String) ?: (data["replyMessage"] as? String)
                val merchantReply = data["merchantReply"] as? String
                // The WhatsApp number comes from the view model's current state, which must be a
                // FetchUiState or the cast throws.
                val phone = (fragment.viewModel.uiState.value as FetchUiState).whatsappNumber
                // A missing or non-Long createdAt is stored as 0.
                val createdAt = data["createdAt"] as? Long ?: 0L
                SupportRequestDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("arg_document_id", docId)
                        putString("arg_ticket_id", ticketId)
                        putString("arg_status", status)
                        putString("arg_date", date)
                        putString("arg_category", category)
                        putString("arg_message", msg)
                        putString("arg_attachment_url", attachmentUrl)
                        putString("arg_admin_reply", adminReply)
                        putString("arg_merchant_reply", merchantReply)
                        putString("arg_whatsapp_number", phone)
                        putLong("arg_created_at", createdAt)
                    }
                    callback = ConnectionAction(fragment, 22)
                }.show(fragment.childFragmentManager, "SupportRequestDetailBottomSheet")
            }
            else -> (receiver as DispatchingFunction).invoke(p1 as Throwable)
        }
    }
}
