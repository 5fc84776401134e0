/*
 * Serves one RecyclerView with one of three row kinds, fixed when the adapter is built: expense
 * rows, notification cards or product variant rows. Each public constructor fixes viewType and the
 * listener type. onCreateViewHolder and onBindViewHolder both switch on that same viewType and
 * cast the holder, item and listener to match. In expense mode the items list is an ArrayList that
 * ExpensesStateCollector clears and refills in place, then calls notifyDataSetChanged.
 */
package app.expense.viewmodel

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import app.currency.CurrencyFormatter
import app.dispatch.DispatchingFunction
import app.model.AppNotification
import notifications.NotificationClickListener
import app.notifications.NotificationViewHolder
import androidx.recyclerview.widget.RecyclerView
import recycler.RecyclerAdapter
import app.pos.ui.VariantItem
import app.pos.ui.ProductActionHandler as VariantListener
import app.pos.ui.VariantViewHolder
import java.util.Date

// viewType 0 shows expenses, 1 notifications and 2 product variants.
class ExpenseRowAdapter private constructor(
    val viewType: Int,
    val listener: Function<*>,
    var items: List<Any>,
) : RecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Variant mode starts with a read-only empty list, so its rows arrive by reassigning items.
     */
    constructor(listener: VariantListener) : this(2, listener, emptyList())

    /**
     * Notification mode also starts with a read-only empty list, and the listener is later cast to
     * DispatchingFunction for the click handlers.
     */
    constructor(listener: DispatchingFunction, flag: Byte) : this(1, listener, emptyList())

    /**
     * Expense mode is the only mode given a mutable ArrayList, which getItemCount casts to and
     * ExpensesStateCollector mutates. Assigning any other List type to items in this mode makes
     * those casts throw.
     */
    constructor(listener: DispatchingFunction) : this(0, listener, ArrayList())

    /** Expense mode for the expenses screen: a long press on a row hands its expense to [onDelete]. */
    constructor(onDelete: (ExpenseEntity) -> Unit) : this(0, onDelete, ArrayList())

    /** A variant row's tap: hands the variant's id, name and price to the listener. */
    operator fun invoke(position: Int) {
        val variant = items.getOrNull(position) as? VariantItem ?: return
        (listener as VariantListener)(variant.id, variant.name, variant.price)
    }

    /** Replaces the expense rows. */
    fun updateList(expenses: List<ExpenseEntity>) {
        val rows = items as ArrayList<Any>
        rows.clear()
        rows.addAll(expenses)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
        when (viewType) {
            0 -> (items as ArrayList<*>).size
            1 -> items.size
            else -> items.size
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                // These casts match the viewType 0 branch of onCreateViewHolder, so the holder,
                // item and listener types must agree with the constructor that picked the mode.
                val expenseHolder = holder as ExpenseViewHolder
                val entity = items[position] as ExpenseEntity
                val noteView = expenseHolder.noteView
                // Holders are recycled across positions, so each bind replaces the stored entity
                // and it always refers to the row now shown.
                expenseHolder.expense = entity
                val context = expenseHolder.itemView.context
                // A category code that is not listed falls back to the 'other' label.
                // ExpensesClickListener repeats this mapping, and both must list the same codes.
                expenseHolder.categoryView.text = context.getString(
                    when (entity.category) {
                        "TEA_SNACKS" -> R.string.expenses_category_tea_snacks
                        "SUPPLIER" -> R.string.expenses_category_supplier
                        "UTILITIES" -> R.string.expenses_category_utilities
                        "RENT" -> R.string.expenses_category_rent
                        "STAFF_ADVANCE" -> R.string.expenses_category_staff_advance
                        else -> R.string.expenses_category_other
                    },
                )
                noteView.text = entity.note
                // A blank note, empty or whitespace only, hides the view. Both branches set
                // visibility, so a recycled row never keeps the previous row's state.
                noteView.visibility =
                    if (entity.note.isBlank()) View.GONE else View.VISIBLE
                expenseHolder.amountView.text = "- " + CurrencyFormatter.formatMoney(entity.amount)
                // Only the exact string BANK shows the bank label. Every other source value reads
                // as cash.
                expenseHolder.sourceView.text =
                    if (entity.paymentSource == "BANK") {
                        CurrencyFormatter.createProfile().bankTransferLabel
                    } else {
                        context.getString(R.string.expenses_source_cash)
                    }
                expenseHolder.timeView.text = expenseHolder.timeFormat.format(Date(entity.createdAt))
                return
            }
            1 -> {
                val notificationHolder = holder as NotificationViewHolder
                val item = items[position] as AppNotification
                val listener = listener as DispatchingFunction
                val action = notificationHolder.action
                val iconContainer = notificationHolder.iconContainer
                val card: MaterialCardView = notificationHolder.card
                val icon: ImageView = notificationHolder.icon
                notificationHolder.title.text = item.title
                notificationHolder.message.text = item.message
                val timeView: TextView = notificationHolder.time
                // Elapsed time is bucketed by integer division. For example, 30 s gives 'Just
                // now', 45 min gives '45m ago' and 5 h gives '5h ago'. At 30 h, days is 1, so the
                // row reads 'Yesterday'; at 50 h it reads '2d ago'. A future timestamp makes diff
                // negative and also shows 'Just now'.
                val diff = System.currentTimeMillis() - item.timestamp
                val minutes = diff / 60000
                val hours = diff / 3600000
                val days = diff / 86400000
                timeView.text =
                    when {
                        minutes < 1 -> "Just now"
                        minutes < 60 -> "${minutes}m ago"
                        hours < 24 -> "${hours}h ago"
                        days == 1L -> "Yesterday"
                        else -> "${days}d ago"
                    }
                notificationHolder.unreadDot.visibility = if (item.isRead) View.GONE else View.VISIBLE
                // Each branch sets both the background and the stroke, so a recycled card never
                // keeps the other state's colours.
                if (item.isRead) {
                    card.setCardBackgroundColor(Color.parseColor("#F8FAFC"))
                    card.strokeColor = Color.parseColor("#E2E8F0")
                } else {
                    card.setCardBackgroundColor(Color.WHITE)
                    card.strokeColor = Color.parseColor("#CBD5E1")
                }
                // The icon and both tints are chosen by the category enum's ordinal, so reordering
                // that enum changes which icon a category gets. An ordinal above 4 throws.
                when (item.category.ordinal) {
                    0 -> {
                        icon.setImageResource(R.drawable.ic_warning)
                        icon.imageTintList = ColorStateList.valueOf(Color.parseColor("#DC2626"))
                        iconContainer.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#FEE2E2"))
                    }
                    1 -> {
                        icon.setImageResource(R.drawable.ic_products)
                        icon.imageTintList = ColorStateList.valueOf(Color.parseColor("#EA580C"))
                        iconContainer.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#FFEDD5"))
                    }
                    2 -> {
                        icon.setImageResource(R.drawable.ic_pos)
                        icon.imageTintList = ColorStateList.valueOf(Color.parseColor("#16A34A"))
                        iconContainer.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#DCFCE7"))
                    }
                    3 -> {
                        icon.setImageResource(R.drawable.ic_notifications)
                        icon.imageTintList = ColorStateList.valueOf(Color.parseColor("#2563EB"))
                        iconContainer.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#DBEAFE"))
                    }
                    4 -> {
                        icon.setImageResource(R.drawable.ic_premium_crown)
                        icon.imageTintList = ColorStateList.valueOf(Color.parseColor("#9333EA"))
                        iconContainer.backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor("#F3E8FF"))
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                val actionLabel = item.actionLabel
                // A null or blank label hides the button and clears its listener, so a recycled
                // row cannot fire the previous notification's action.
                if (actionLabel == null || actionLabel.isBlank()) {
                    action.visibility = View.GONE
                    action.setOnClickListener(null)
                } else {
                    action.visibility = View.VISIBLE
                    action.text = actionLabel
                    // The action button and the whole card get separate NotificationClickListener
                    // instances for the same item and listener. They differ only in the last
                    // argument, 0 here and 1 for the card.
                    action.setOnClickListener(NotificationClickListener(listener, item, 0))
                }
                card.setOnClickListener(NotificationClickListener(listener, item, 1))
                return
            }
            else -> {
                val variantHolder = holder as VariantViewHolder
                val variant = items[position] as VariantItem
                variantHolder.chipGroupModifiers.text = variant.name
                // A new decimal format is created on every bind to render the variant price.
                variantHolder.txtSubtotal.text = CurrencyFormatter.createDecimalFormat().format(variant.price)
                return
            }
        }
    }

    override fun onCreateViewHolder(
        group: ViewGroup,
        i: Int,
    ): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(group.context).inflate(R.layout.item_expense, group, false)
                // The listener passed here (a DispatchingFunction or the screen's delete callback)
                // is what ExpenseViewHolder keeps as longClickListener.
                ExpenseViewHolder(view, listener as (Any?) -> Any?)
            }
            1 -> {
                val view = LayoutInflater.from(group.context).inflate(R.layout.item_notification, group, false)
                NotificationViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(group.context).inflate(R.layout.item_variant, group, false)
                // The variant holder receives the adapter itself as well as the inflated view.
                VariantViewHolder(this, view)
            }
        }
}
