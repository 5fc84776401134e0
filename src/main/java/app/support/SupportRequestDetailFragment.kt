/*
 * Shows one support request in a bottom sheet, with every field read from fragment arguments
 * rather than loaded. onViewCreated reads the arg_ strings and fills the header, the status badge,
 * the optional category, the message, the attachment image and both replies. It then wires the
 * close, WhatsApp, send-reply and archive buttons to listener objects, handing each the ids and
 * views it works with. onStart afterwards adjusts the BottomSheetBehavior of the sheet view.
 * applyStatusStyle holds the badge mapping and is static, so callers need no instance.
 */
package app.support

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.insights.RecommendationSendListener
import app.remote.SupportRequestRepository
import app.repository.AuthRepository
import app.scan.ButtonClickListener
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.activitytasks.HiltBottomSheetFragment
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import app.dispatch.DispatchCallable
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
class SupportRequestDetailFragment : HiltBottomSheetFragment() {

    @Inject lateinit var supportRequestRemoteDataSource: SupportRequestRepository
    @Inject lateinit var authRepository: AuthRepository

    var callback: DispatchCallable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_support_request_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only category, attachment url and the two replies stay nullable. Every other argument
        // falls back to empty text, or to NEW for status, so the sheet still renders when
        // arguments are absent.
        val ticketId = arguments?.getString("arg_ticket_id") ?: ""
        val status = arguments?.getString("arg_status") ?: "NEW"
        val docId = arguments?.getString("arg_document_id") ?: ""
        val date = arguments?.getString("arg_date") ?: ""
        val category = arguments?.getString("arg_category")
        val message = arguments?.getString("arg_message") ?: ""
        val attachmentUrl = arguments?.getString("arg_attachment_url")
        val adminReply = arguments?.getString("arg_admin_reply")
        val merchantReply = arguments?.getString("arg_merchant_reply")
        val whatsappNumber = arguments?.getString("arg_whatsapp_number") ?: ""

        val textTicketId = view.findViewById<TextView>(R.id.text_detail_ticket_id)
        val textDate = view.findViewById<TextView>(R.id.text_detail_date)
        val textStatus = view.findViewById<TextView>(R.id.text_detail_status)
        val textCategory = view.findViewById<TextView>(R.id.text_detail_category)
        val textMessage = view.findViewById<TextView>(R.id.text_detail_message)
        val attachmentLayout = view.findViewById<View>(R.id.layout_detail_attachment)
        val imageAttachment = view.findViewById<ImageView>(R.id.image_detail_attachment)
        val textAdminReply = view.findViewById<TextView>(R.id.text_detail_admin_reply)
        val cardMerchantReply = view.findViewById<View>(R.id.card_detail_merchant_reply)
        val textMerchantReply = view.findViewById<TextView>(R.id.text_detail_merchant_reply)
        val inputReply = view.findViewById<TextInputEditText>(R.id.input_merchant_reply)
        val btnSendReply = view.findViewById<MaterialButton>(R.id.button_send_reply)
        val btnClose = view.findViewById<View>(R.id.button_detail_close)
        val btnWhatsApp = view.findViewById<MaterialButton>(R.id.button_detail_whatsapp)

        textTicketId.text = ticketId
        // With no arg_date the line ends right after Submitted on.
        textDate.text = "Submitted on $date"
        // Goes through the same mapping the list rows use, so lowercase or unknown values show the
        // same badge.
        applyStatusStyle(textStatus, status)

        // The row collapses when category is null or blank.
        if (category != null && !category.isBlank()) {
            textCategory.visibility = View.VISIBLE
            textCategory.text = "Category: ${category}"
        } else {
            textCategory.visibility = View.GONE
        }

        textMessage.text = message

        if (attachmentUrl == null || attachmentUrl.isBlank()) {
            attachmentLayout.visibility = View.GONE
        } else {
            attachmentLayout.visibility = View.VISIBLE
            // This runs only when the panel is visible, so a hidden attachment never starts a
            // request on imageAttachment. The request takes attachmentUrl, the image view and
            // 12f rounded corners, and is then enqueued on the loader.
            val loader = Coil.imageLoader(imageAttachment.context)
            val request = ImageRequest.Builder(imageAttachment.context).apply {
                data(attachmentUrl)
                target(imageAttachment)
                crossfade(true)
                transformations(listOf(
                    RoundedCornersTransformation(
                        12f
                    )
                ))
            }.build()
            loader.enqueue(request)
        }

        // Admin reply, or a default message when there is none
        if (adminReply != null && !adminReply.isBlank()) {
            textAdminReply.text = adminReply
        } else {
            // Unlike the merchant card, this view stays visible in both cases.
            textAdminReply.text = "We have received your ticket. A support engineer is assigned and reviewing your setup details."
        }

        // Check Merchant Reply
        if (merchantReply != null && !merchantReply.isBlank()) {
            // The merchant card shows only when a reply exists. The card and its text view are
            // also handed to the send-reply listener.
            cardMerchantReply.visibility = View.VISIBLE
            textMerchantReply.text = merchantReply
        } else {
            cardMerchantReply.visibility = View.GONE
        }

        btnClose.setOnClickListener(ButtonClickListener(this, 1))

        // An absent number reaches the listener as empty text, alongside the ticket id and
        // message.
        btnWhatsApp.setOnClickListener(
            TicketClickListener(
                whatsappNumber,
                ticketId,
                message,
                this
            )
        )

        // Receives the input field, its own button, the fragment, docId, the original message, the
        // merchant card and its text, and the status badge. A missing arg_document_id arrives here
        // as empty text.
        btnSendReply.setOnClickListener(
            RecommendationSendListener(
                inputReply,
                btnSendReply,
                this,
                docId,
                message,
                cardMerchantReply,
                textMerchantReply,
                textStatus
            )
        )

        // Looked up as nullable and wired through ?., so a layout without button_archive_ticket
        // just has no archive action.
        val btnArchive = view.findViewById<MaterialButton>(R.id.button_archive_ticket)
        btnArchive?.setOnClickListener(
            TicketClickListener(
                this,
                ticketId,
                docId,
                message
            )
        )
    }

    override fun onStart() {
        // Runs on every start, once the dialog exists. If it is a BottomSheetDialog, its
        // design_bottom_sheet view is expanded and skips the collapsed state. Any other dialog
        // leaves the sheet as it is.
        super.onStart()
        (dialog as? BottomSheetDialog)?.let { bottomSheet ->
            val bottomSheetView = bottomSheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheetView?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
    }

    companion object {
        // Sets the label and colours of a status badge
        @JvmStatic
        fun applyStatusStyle(view: TextView, status: String) {
            // Matching ignores case and device language. CONTACTED and IN_PROGRESS share one
            // style, and RESOLVED and CLOSED share another, so closed shows RESOLVED. Any other
            // value, empty included, shows OPEN only for OPEN and NEW otherwise.
            val statusStr = status.uppercase(Locale.ROOT)
            when (statusStr) {
                "CONTACTED", "IN_PROGRESS" -> {
                    view.text = "IN PROGRESS"
                    view.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FEF3C7"))
                    view.setTextColor(Color.parseColor("#D97706"))
                }
                "RESOLVED", "CLOSED" -> {
                    view.text = "RESOLVED"
                    view.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ECFDF5"))
                    view.setTextColor(Color.parseColor("#10B981"))
                }
                else -> {
                    view.text = if (statusStr == "OPEN") "OPEN" else "NEW"
                    view.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#EFF6FF"))
                    view.setTextColor(Color.parseColor("#2563EB"))
                }
            }
        }
    }
}
