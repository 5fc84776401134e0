/*
 * Binds pending orders into cards for a RecyclerView. Each card shows a title built from the
 * sale's note, table and receipt number, a relative age and a status chip. It also shows a
 * customer line, one freshly inflated row per sale item with an accept/unavailable/hold selector,
 * and a primary and a reject button. submitOrders stores the set of sale ids being processed,
 * diffs old against new with OrderDiffCallback, then swaps the list and dispatches updates. A
 * "PROCESSING_CHANGED" payload makes the payload overload refresh the buttons' enabled state and
 * hide the item selectors while processing, and rebuild the card once processing ends. All user
 * actions leave through the five constructor callbacks.
 */
package app.orders

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.menu.PaymentUtils.formatQuantity
import coil.load
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.pos.R
import java.io.File

/**
 * onPrimaryAction fires from the main button and onReject from the reject button.
 * onItemStatusChange fires from a row's segments with one of "ACCEPTED", "UNAVAILABLE" or "HOLD".
 * onCustomerClick fires from the customer container when the layout has one, and onOrderClick from
 * a tap on the card itself.
 */
class OrderListAdapter(
    private val onPrimaryAction: (PendingOrder) -> Unit,
    private val onReject: (PendingOrder) -> Unit,
    private val onItemStatusChange: (PendingOrder, SaleItemEntity, String) -> Unit,
    private val onCustomerClick: (PendingOrder) -> Unit,
    private val onOrderClick: (PendingOrder) -> Unit
) : RecyclerView.Adapter<OrderViewHolder>() {

    /**
     * Read by position in both bind methods. In submitOrders the diff is computed while this still
     * holds the old orders, and it is replaced only after that.
     */
    internal val items = mutableListOf<PendingOrder>()
    /**
     * Sale ids whose actions are in flight. A card whose sale.id is in this set has its buttons
     * disabled and its item selectors hidden. It is replaced wholesale on each submitOrders.
     */
    var processingIds: Set<String> = emptySet()

    fun submitOrders(newItems: List<PendingOrder>, processingIds: Set<String>) {
        // Stored before the diff and before any dispatch, so binds triggered by dispatchUpdatesTo
        // already see the new processing state.
        this.processingIds = processingIds
        // The adapter is handed over before clear and addAll, so the diff sees the old list next
        // to newItems. calculateDiff runs synchronously on the calling thread.
        val diff = DiffUtil.calculateDiff(OrderDiffCallback(this, newItems))
        items.clear()
        items.addAll(newItems)
        // Dispatched only after items holds newItems, because the notifications make RecyclerView
        // bind positions from the new list.
        diff.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = inflater.inflate(R.layout.item_pending_order, parent, false)
        return OrderViewHolder(view)
    }

    /**
     * Full rebind. Every view in the card is set on every path, since holders are recycled and
     * would otherwise keep another order's text, visibility and listeners.
     */
    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val item = items[position]
        val isProcessing = processingIds.contains(item.sale.id)
        
        with(holder) {
            val status = item.sale.status
            val saleItems = item.items
            val customerName = item.customerName
            val customerPhone = item.customerPhone

            // --- LOGIC FOR TOKEN ORDER DISPLAY ---
            val sale = item.sale
            val context = itemView.context

            // 1. Calculate detailed time ago
            val timestamp = sale.createdAt
            val now = System.currentTimeMillis()
            val diff = now - timestamp
            // A future createdAt would give a negative age, so it is clamped to zero and reads
            // "just now". Integer division floors: 125 minutes gives diffHours 2 and "Received 2
            // hrs ago".
            val diffMins = (if (diff < 0) 0L else diff) / 60_000
            val diffHours = diffMins / 60
            val diffDays = diffHours / 24
            
            // Branches are checked in order, so the hour cases are reached only once diffMins is
            // 60 or more. For example, 60 to 119 minutes all read "Received 1 hr ago", and 1440 to
            // 2879 minutes read "Received 1 day ago".
            val timeAgo = when {
                diffMins < 1 -> "Received just now"
                diffMins == 1L -> "Received 1 min ago"
                diffMins < 60L -> "Received ${diffMins} min ago"
                diffHours == 1L -> "Received 1 hr ago"
                diffHours < 24L -> "Received ${diffHours} hrs ago"
                diffDays == 1L -> "Received 1 day ago"
                else -> "Received ${diffDays} days ago"
            }

            // 2. Parse notes
            val rawNote = sale.note?.trim()
            // A table from tableId wins. A "Table ..." piece in the note is used only when tableId
            // is null or blank.
            var tableStr: String? = if (sale.tableId.isNullOrBlank()) null else "Table ${sale.tableId}"
            var mainInfo: String? = null
            var tokenInfo: String? = null
            val otherNotes = mutableListOf<String>()

            if (!rawNote.isNullOrBlank()) {
                // The note is split on the middle dot, and blank pieces from doubled or trailing
                // separators are dropped. For example, "Token #12 · Guest, 555 · no onions" gives
                // three pieces.
                val parts = rawNote.split("·").map { it.trim() }.filter { it.isNotEmpty() }
                for (p in parts) {
                    // Each piece goes to the first matching rule: token, then table, then
                    // comma-separated name and phone, then free text.
                    when {
                        p.startsWith("Token ", ignoreCase = true) -> {
                            // Takes everything after the first space and drops one leading '#', so
                            // "Token #12" and "token 12" both give "12". Only the first non-empty
                            // token is kept.
                            val tNum = p.substringAfter(" ", "").trim().removePrefix("#").trim()
                            if (tNum.isNotEmpty() && tokenInfo == null) tokenInfo = "TOKEN #$tNum"
                        }
                        p.startsWith("Table ", ignoreCase = true) -> {
                            if (tableStr == null) tableStr = p
                        }
                        // The first comma piece with a non-empty name sets mainInfo, and the text
                        // after its first comma goes to otherNotes. Later ones, or one with an
                        // empty name, go to otherNotes whole, with each comma turned into a
                        // separator, so "a,b" becomes "a ·b".
                        p.contains(",") -> {
                            val namePart = p.substringBefore(",", p).trim()
                            val phonePart = p.substringAfter(",", p).trim()
                            if (mainInfo == null && namePart.isNotEmpty()) {
                                mainInfo = namePart
                                if (phonePart.isNotEmpty()) otherNotes.add(phonePart)
                            } else {
                                otherNotes.add(p.replace(",", " ·"))
                            }
                        }
                        else -> {
                            // A comma-free piece becomes mainInfo only if none is set yet and it
                            // contains a letter, so a bare number goes to otherNotes instead.
                            if (mainInfo == null && p.any { it.isLetter() }) {
                                mainInfo = p
                            } else {
                                otherNotes.add(p)
                            }
                        }
                    }
                }
            }

            // Title precedence is the token with " · mainInfo" appended when present, else
            // mainInfo, else the table label, else the receipt number. With the example note and
            // no tableId, the title is "TOKEN #12 · Guest".
            var title: String? = tokenInfo
            if (title != null && mainInfo != null && mainInfo.isNotBlank()) title += " · $mainInfo"
            else if (title != null) { }
            else if (mainInfo != null && mainInfo.isNotBlank()) { title = mainInfo }
            else if (tableStr != null) { title = tableStr }
            else { title = sale.receiptNumber }

            // The receipt number is repeated in the meta line only when it did not become the
            // title and is not blank.
            val showReceipt = title != sale.receiptNumber && sale.receiptNumber.isNotBlank()
            val metaParts = mutableListOf<String>()
            if (showReceipt) metaParts.add(sale.receiptNumber)
            metaParts.add(timeAgo)
            // The table label joins the meta line unless it already is the title, e.g. "R-001 ·
            // Received 5 min ago · Table 4". The age is always added, so the line is never empty.
            if (tableStr != null && title != tableStr) metaParts.add(tableStr)
            val metaLine: String = metaParts.joinToString(" · ")
            // Leftover note pieces, e.g. "555 · no onions" for the example note. They serve as the
            // customer line only when there is no customer phone.
            val extraLine: String? = if (otherNotes.isNotEmpty()) otherNotes.joinToString(" · ") else null

            titleText.text = title
            subtotalText.text = CurrencyFormatter.format(sale.totalAmount)

            // Apply specific status chip and icon styling
            when (status) {
                "COMPLETED" -> {
                    statusChip.setText(R.string.orders_status_badge_ready)
                    statusChipContainer.setBackgroundResource(R.drawable.bg_order_pill_green)
                    statusIcon.setImageResource(R.drawable.ic_check_circle)
                    statusIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#059669"))
                    statusChip.setTextColor(Color.parseColor("#059669"))
                }
                "IN_PROGRESS" -> {
                    statusChip.setText(R.string.orders_status_badge_new)
                    statusChipContainer.setBackgroundResource(R.drawable.bg_order_pill_orange)
                    statusIcon.setImageResource(R.drawable.ic_receipt)
                    statusIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#EA580C"))
                    statusChip.setTextColor(Color.parseColor("#EA580C"))
                }
                "ACCEPTED" -> {
                    statusChip.setText(R.string.orders_status_badge_accepted)
                    statusChipContainer.setBackgroundResource(R.drawable.bg_order_pill_orange)
                    statusIcon.setImageResource(R.drawable.ic_flame)
                    statusIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#EA580C"))
                    statusChip.setTextColor(Color.parseColor("#EA580C"))
                }
                else -> {
                    // Any other status, including REJECTED, reuses the ready badge text of
                    // COMPLETED but with the amber pill and clock icon.
                    statusChip.setText(R.string.orders_status_badge_ready)
                    statusChipContainer.setBackgroundResource(R.drawable.bg_order_pill_amber)
                    statusIcon.setImageResource(R.drawable.ic_clock)
                    statusIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#D97706"))
                    statusChip.setTextColor(Color.parseColor("#D97706"))
                }
            }
            
            subtitleText.text = metaLine

            // 5. Setup Customer Row & Repeat Badge Pill
            var customerInfo: String? = customerPhone
            // Customer line priority is name with phone, then phone alone, then the leftover note
            // pieces when there is no phone. A name with neither phone nor leftovers hides the
            // row, because customerInfo then stays null or blank.
            if (!customerPhone.isNullOrBlank() && !customerName.isNullOrBlank()) {
                customerInfo = "$customerName · $customerPhone"
            } else if (customerPhone.isNullOrBlank() && !extraLine.isNullOrBlank()) {
                customerInfo = extraLine
            }

            if (!customerInfo.isNullOrBlank()) {
                customerRow.text = customerInfo
                customerRow.visibility = View.VISIBLE
            } else {
                customerRow.visibility = View.GONE
            }

            if (item.repeatOrderCount > 0) {
                // repeatBadge and customerContainer are reached through safe calls, so a layout
                // lacking them just skips these steps.
                repeatBadge?.visibility = View.VISIBLE
                repeatBadge?.text = context.getString(R.string.orders_repeat_badge, item.repeatOrderCount)
            } else {
                repeatBadge?.visibility = View.GONE
            }

            // Listeners are reset on every bind and capture this item, so a recycled holder always
            // reports the order it currently shows.
            customerContainer?.setOnClickListener {
                onCustomerClick(item)
            }

            itemView.setOnClickListener {
                onOrderClick(item)
            }

            // Drives both the item selectors and the primary button. The reject button is hidden
            // only for this status.
            val isCompleted = status == "COMPLETED"

            // Clear and rebuild product rows dynamically
            itemsContainer.removeAllViews()
            // Rows are removed and inflated anew on every full bind rather than reused, so no
            // per-row state carries over. The cost grows with the number of items in the order.
            val inflater = LayoutInflater.from(context)
            for (saleItem in saleItems) {
                // The container is passed only so the row gets its layout params. The row is added
                // explicitly at the end of the loop.
                val rowView = inflater.inflate(R.layout.item_order_product_row, itemsContainer, false)
                
                val imgProduct = rowView.findViewById<ImageView>(R.id.item_product_image)
                val tvProductName = rowView.findViewById<TextView>(R.id.item_product_name)
                val tvProductVariant = rowView.findViewById<TextView>(R.id.item_product_variant)
                val tvProductMeta = rowView.findViewById<TextView>(R.id.item_product_meta)
                
                val layoutAvailSegmented = rowView.findViewById<LinearLayout>(R.id.item_availability_segmented_group)
                val segAccept = rowView.findViewById<LinearLayout>(R.id.btn_segment_accept)
                val segAcceptIcon = rowView.findViewById<ImageView>(R.id.icon_segment_accept)
                val segAcceptText = rowView.findViewById<TextView>(R.id.text_segment_accept)
                
                val segUnavail = rowView.findViewById<LinearLayout>(R.id.btn_segment_unavailable)
                val segUnavailIcon = rowView.findViewById<ImageView>(R.id.icon_segment_unavailable)
                val segUnavailText = rowView.findViewById<TextView>(R.id.text_segment_unavailable)
                
                val segHold = rowView.findViewById<LinearLayout>(R.id.btn_segment_hold)
                val segHoldIcon = rowView.findViewById<ImageView>(R.id.icon_segment_hold)
                val segHoldText = rowView.findViewById<TextView>(R.id.text_segment_hold)
                
                tvProductName.text = saleItem.productName
                
                val variantStr = saleItem.variantName
                if (!variantStr.isNullOrBlank()) {
                    tvProductVariant.text = variantStr
                    tvProductVariant.visibility = View.VISIBLE
                } else {
                    tvProductVariant.visibility = View.GONE
                }
                
                // Quantity is formatted together with its measurement unit. The amount shown is
                // the line total.
                tvProductMeta.text = "Qty ${formatQuantity(saleItem.quantity, saleItem.measurementUnit)} · ${CurrencyFormatter.format(saleItem.lineTotal)}"
                
                val itemStatus = saleItem.itemStatus
                val isAccepted = itemStatus == "ACCEPTED"
                val isUnavailable = itemStatus == "UNAVAILABLE"
                val isHold = itemStatus == "HOLD"
                
                // Strikethrough and visual status fading
                if (isUnavailable) {
                    // Flags are combined bitwise so other paint flags stay as they are. The else
                    // branch clears only the strike bit.
                    tvProductName.paintFlags = tvProductName.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    tvProductMeta.paintFlags = tvProductMeta.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    tvProductName.setTextColor(Color.parseColor("#9CA3AF"))
                    tvProductMeta.setTextColor(Color.parseColor("#9CA3AF"))
                } else {
                    tvProductName.paintFlags = tvProductName.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    tvProductMeta.paintFlags = tvProductMeta.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    tvProductName.setTextColor(Color.parseColor("#111827"))
                    tvProductMeta.setTextColor(Color.parseColor("#6B7280"))
                }
                
                // Load Product Image
                val imagePath = item.productImages[saleItem.productId]
                // A literal "null" string counts as missing, just like null or blank.
                if (!imagePath.isNullOrBlank() && imagePath != "null") {
                    // Clears any tint and padding so the photo draws unmodified and cropped to
                    // fill.
                    imgProduct.imageTintList = null
                    imgProduct.scaleType = ImageView.ScaleType.CENTER_CROP
                    imgProduct.setPadding(0, 0, 0, 0)
                    
                    val isNetwork = imagePath.startsWith("http://") || imagePath.startsWith("https://")
                    // http and https paths load as URLs; anything else is treated as a local file
                    // path.
                    val model = if (isNetwork) imagePath else File(imagePath)
                    
                    imgProduct.load(model) {
                        // Hardware bitmaps are turned off for this Coil request, and the product
                        // icon shows while loading.
                        allowHardware(false)
                        crossfade(true)
                        placeholder(R.drawable.ic_products)
                    }
                } else {
                    imgProduct.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imgProduct.setImageResource(R.drawable.ic_products)
                    imgProduct.imageTintList = ColorStateList.valueOf(Color.parseColor("#94A3B8"))
                    // Converts 10dp to pixels to inset the fallback icon, e.g. 25 px at density
                    // 2.5.
                    val pad = (10 * context.resources.displayMetrics.density).toInt()
                    imgProduct.setPadding(pad, pad, pad, pad)
                }
                
                // Selectors show only for orders that are neither COMPLETED nor REJECTED and whose
                // sale id is not in processingIds. Otherwise they are hidden and the rows are
                // read-only.
                if (!isCompleted && status != "REJECTED") {
                    if (!isProcessing) {
                        layoutAvailSegmented.visibility = View.VISIBLE
                        
                        // Reset all segments to their neutral state
                        segAccept.setBackgroundResource(R.drawable.bg_segment_neutral)
                        // All three segments first get their neutral look, then the matching
                        // branch below restyles all three. An item status outside ACCEPTED,
                        // UNAVAILABLE and HOLD keeps this neutral look.
                        segAcceptIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#10B981"))
                        segAcceptText.setTextColor(Color.parseColor("#059669"))
                        
                        segUnavail.setBackgroundResource(R.drawable.bg_segment_neutral)
                        segUnavailIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#EF4444"))
                        segUnavailText.setTextColor(Color.parseColor("#DC2626"))
                        
                        segHold.setBackgroundResource(R.drawable.bg_segment_neutral)
                        segHoldIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#F59E0B"))
                        segHoldText.setTextColor(Color.parseColor("#D97706"))
                        
                        // Toggle Selected Highlight
                        if (isAccepted) {
                            // The selected segment gets its highlighted background, and the other
                            // two are greyed.
                            segAccept.setBackgroundResource(R.drawable.bg_segment_accept_selected)
                            segAcceptIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#059669"))
                            segAcceptText.setTextColor(Color.parseColor("#047857"))
                            
                            segUnavail.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segUnavailIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segUnavailText.setTextColor(Color.parseColor("#6B7280"))
                            
                            segHold.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segHoldIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segHoldText.setTextColor(Color.parseColor("#6B7280"))
                        } else if (isUnavailable) {
                            segAccept.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segAcceptIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segAcceptText.setTextColor(Color.parseColor("#6B7280"))
                            
                            segUnavail.setBackgroundResource(R.drawable.bg_segment_unavailable_selected)
                            segUnavailIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#DC2626"))
                            segUnavailText.setTextColor(Color.parseColor("#B91C1C"))
                            
                            segHold.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segHoldIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segHoldText.setTextColor(Color.parseColor("#6B7280"))
                        } else if (isHold) {
                            segAccept.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segAcceptIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segAcceptText.setTextColor(Color.parseColor("#6B7280"))
                            
                            segUnavail.setBackgroundResource(R.drawable.bg_segment_neutral)
                            segUnavailIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                            segUnavailText.setTextColor(Color.parseColor("#6B7280"))
                            
                            segHold.setBackgroundResource(R.drawable.bg_segment_hold_selected)
                            segHoldIcon.imageTintList = ColorStateList.valueOf(Color.parseColor("#D97706"))
                            segHoldText.setTextColor(Color.parseColor("#B45309"))
                        }
                        
                        // Attach item status click listeners
                        segAccept.setOnClickListener {
                            // Taps only report the target status, without changing the row here.
                            // Tapping the already selected segment still fires.
                            onItemStatusChange(item, saleItem, "ACCEPTED")
                        }
                        segUnavail.setOnClickListener {
                            onItemStatusChange(item, saleItem, "UNAVAILABLE")
                        }
                        segHold.setOnClickListener {
                            onItemStatusChange(item, saleItem, "HOLD")
                        }
                    } else {
                        // Order is currently locked/processing
                        layoutAvailSegmented.visibility = View.GONE
                    }
                } else {
                    // Completed or Rejected, keep read-only
                    layoutAvailSegmented.visibility = View.GONE
                }
                
                itemsContainer.addView(rowView)
            }

            // True only when there is at least one item and every one is UNAVAILABLE. An order
            // with no items is never treated as all rejected.
            val allRejected = saleItems.isNotEmpty() && saleItems.all { it.itemStatus == "UNAVAILABLE" }

            // All cancelled takes priority over status. The button is disabled here, and the
            // enable and listener block below is skipped for this case.
            if (allRejected) {
                actionButton.text = "All Items Cancelled"
                actionButton.isEnabled = false
                actionButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#9CA3AF"))
                actionButton.setIcon(null)
            } else if (isCompleted) {
                actionButton.setText(R.string.orders_pay_order)
                actionButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#059669"))
                actionButton.setIconResource(R.drawable.ic_cart)
                actionButton.iconTint = ColorStateList.valueOf(Color.WHITE)
            } else {
                // The label follows the order's status: IN_PROGRESS gives accept, ACCEPTED gives
                // complete, and any other status gives settle.
                actionButton.setText(
                    when (status) {
                        "IN_PROGRESS" -> R.string.orders_accept_order
                        "ACCEPTED" -> R.string.orders_complete_order
                        else -> R.string.orders_settle
                    }
                )
                actionButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F57C2F"))
                actionButton.setIcon(null)
            }

            if (!allRejected) {
                // Enabled depends on processing only when not all items are cancelled, so the
                // disabled state set above stays in that case.
                actionButton.isEnabled = !isProcessing
                actionButton.setOnClickListener { onPrimaryAction(item) }
            }

            // Reject stays visible for every status but COMPLETED, even when all items are
            // cancelled. It is disabled while processing.
            rejectButton.visibility = if (isCompleted) View.GONE else View.VISIBLE
            rejectButton.isEnabled = !isProcessing
            rejectButton.setOnClickListener { onReject(item) }
        }
    }

    /**
     * Partial bind. With the PROCESSING_CHANGED payload, the buttons' enabled state is
     * recomputed, using the same allRejected rule, and item selectors are hidden while processing;
     * once processing ends the card is fully rebound. Any other or empty payload list falls back
     * to the full bind.
     */
    override fun onBindViewHolder(holder: OrderViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains("PROCESSING_CHANGED")) {
            val item = items[position]
            val isProcessing = processingIds.contains(item.sale.id)
            val allRejected = item.items.isNotEmpty() && item.items.all { it.itemStatus == "UNAVAILABLE" }
            with(holder) {
                if (!allRejected) {
                    actionButton.isEnabled = !isProcessing
                }
                rejectButton.isEnabled = !isProcessing
                if (isProcessing) {
                    for (i in 0 until itemsContainer.childCount) {
                        itemsContainer.getChildAt(i).findViewById<View>(R.id.item_availability_segmented_group)?.visibility = View.GONE
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun getItemCount(): Int = items.size
}
