/*
 * Binds support requests, each held in items as a string-keyed map, to rows of the
 * item_support_request layout. The a1 overrides work together: c reports items.size, m wraps each
 * new row view in a RequestViewHolder, and k fills it. Missing or wrongly typed fields become
 * defaults. The row's click and long-click listeners get the same item, plus the ticket id and
 * date text worked out during binding.
 */
package app.support

import android.view.View
import android.view.ViewGroup
import com.oblelin.pos.R
import android.view.LayoutInflater
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.recyclerview.widget.RecyclerView

class SupportRequestAdapter(
    val clickHandler: (Map<String, Any?>, String, String) -> Unit,
    val resourceProvider: ((Map<String, Any?>, String) -> Any?)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Replaces the rows with the given requests. */
    fun submitList(requests: List<Any>) {
        items.clear()
        items.addAll(requests)
        notifyDataSetChanged()
    }

    /**
     * Rows in display order. k casts every element to Map<String, Any>, so anything else fails
     * when it is bound.
     */
    val items = ArrayList<Any>()
    /**
     * One formatter shared by all rows, with month names in the device default locale.
     */
    val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_support_request, parent, false)
        return RequestViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position] as Map<String, Any>
        val viewHolder = holder as RequestViewHolder

        // Format Date
        val createdAt = item["createdAt"] as? Long ?: 0L
        // createdAt counts only when it is stored as a Long. A missing key, any other type, or a
        // value of zero or less leaves the date empty.
        val dateStr = if (createdAt > 0) dateFormat.format(Date(createdAt)) else ""
        viewHolder.dateText.text = dateStr

        // Format Status
        val statusStr = (item["status"] as? String ?: "NEW").uppercase(Locale.ROOT)
        // Uppercasing with Locale.ROOT makes in_progress match IN_PROGRESS. A missing or unknown
        // status such as PENDING shows NEW, as applyStatusStyle does.
        when (statusStr) {
            "CONTACTED", "IN_PROGRESS" -> {
                viewHolder.statusText.text = "IN PROGRESS"
                viewHolder.statusText.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#FEF3C7")
                )
                viewHolder.statusText.setTextColor(android.graphics.Color.parseColor("#D97706"))
            }
            "RESOLVED", "CLOSED" -> {
                viewHolder.statusText.text = "RESOLVED"
                viewHolder.statusText.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#ECFDF5")
                )
                viewHolder.statusText.setTextColor(android.graphics.Color.parseColor("#10B981"))
            }
            else -> {
                viewHolder.statusText.text = if (statusStr == "OPEN") "OPEN" else "NEW"
                viewHolder.statusText.backgroundTintList = android.content.res.ColorStateList.valueOf(
                    android.graphics.Color.parseColor("#EFF6FF")
                )
                viewHolder.statusText.setTextColor(android.graphics.Color.parseColor("#2563EB"))
            }
        }

        // Description (Message)
        viewHolder.messageText.text = item["message"] as? String ?: ""

        // Optional attachment
        val attachmentUrl = item["attachmentUrl"] as? String
        // The panel shows only for a String url that we.m_2.Z rejects.
        if (!item.containsKey("attachmentUrl") || attachmentUrl == null || attachmentUrl.isBlank()) {
            viewHolder.attachmentLayout.visibility = View.GONE
        } else {
            viewHolder.attachmentLayout.visibility = View.VISIBLE
        }
        viewHolder.attachmentCountText.text = "1 attachment"

        // Ticket ID, or one derived from the creation time
        val ticketIdStr = (item["ticketId"] as? String)
            ?.takeIf { !it.isBlank() }
            ?: run {
                // With no usable ticketId, the id comes from the creation second. For example,
                // createdAt 1700000123456 gives 1700000123 % 9000 = 8123, plus 1000, so #SR-9123.
                // The result always falls between 1000 and 9999, and 1045 is used when createdAt
                // is not positive.
                val hash = if (createdAt > 0) (createdAt / 1000) % 9000 + 1000 else 1045L
                "#SR-$hash"
            }
        viewHolder.ticketIdText.text = ticketIdStr

        // Updates count
        val updates = item["updates"] as? List<*>
        // A missing updates list counts as 1, while an empty list shows 0 updates. Only a count of
        // exactly 1 drops the plural s.
        val totalUpdates = updates?.size ?: 1
        viewHolder.updatesCountText.text = "$totalUpdates update${if (totalUpdates != 1) "s" else ""}"

        // Setup Listeners
        viewHolder.itemView.setOnClickListener {
            clickHandler(item, ticketIdStr, dateStr)
        }

        // Gets the same ticket id that the row displays.
        viewHolder.itemView.setOnLongClickListener {
            resourceProvider?.invoke(item, ticketIdStr)
            true
        }
    }

}
