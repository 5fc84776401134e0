/*
 * Looks up the row's date, status, message, ticket, update-count and attachment views once, when
 * the holder is created, so binding a support request later only sets their content instead of
 * searching the layout again.
 */
package app.support

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R

class RequestViewHolder(private val adapter: SupportRequestAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val dateText: TextView = itemView.findViewById(R.id.text_date)
    val statusText: TextView = itemView.findViewById(R.id.text_status)
    val messageText: TextView = itemView.findViewById(R.id.text_message)
    val attachmentLayout: View = itemView.findViewById(R.id.layout_attachment)
    val attachmentCountText: TextView = itemView.findViewById(R.id.text_attachment_count)
    val ticketIdText: TextView = itemView.findViewById(R.id.text_ticket_id)
    val updatesCountText: TextView = itemView.findViewById(R.id.text_updates_count)
}
