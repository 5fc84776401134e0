/*
 * Feeds a RecyclerView from one of three data sets fixed at construction: recent cash shifts,
 * order-mode choices or business-type choices. The constructor that is called sets viewType. The
 * untyped primary, secondary and selectedKey fields are cast back according to it in getItemCount,
 * onCreateViewHolder and onBindViewHolder, so all three methods must agree on which field holds
 * what. Binding fully resets every view it touches in both the selected and unselected branches,
 * because holders are recycled. It also attaches a ClickHandler that carries the bound item, so a
 * click reports the row actually shown.
 */
package app.dayend

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyFormatter
import app.customers.ClickHandler
import app.dispatch.DispatchingFunction
import app.onboarding.coroutines.BusinessType
import app.onboarding.coroutines.BusinessTypeViewHolder
import app.onboarding.coroutines.OrderMode
import app.onboarding.coroutines.OrderModeViewHolder
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.pos.R
import java.util.Date

/**
 * One adapter serving three row kinds, chosen by [viewType]:
 * 0 recent cash shifts, 1 order modes, 2 business types.
 */
class MultiModeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never changes after construction. Every other member branches on it rather than on the
     * per-row view type that RecyclerView passes in.
     */
    val viewType: Int

    // Shift rows: the click callback. Order modes and business types: the item list.
    val primary: Any

    // Shift rows: the shift list. Order modes and business types: the selection callback.
    var secondary: Any

    // Shift rows: the currency code. Order modes and business types: the selected key.
    var selectedKey: String

    /**
     * DispatchingFunction is assignable to Function1 (ShiftViewHolder does exactly that). A list
     * plus a DispatchingFunction therefore resolves to this more specific overload and yields
     * order modes. Getting business types needs an argument whose static type is plain Function1.
     */
    constructor(primary: ArrayList<*>, secondary: DispatchingFunction) : super() {
        viewType = 1
        this.primary = primary
        this.secondary = secondary
        selectedKey = "staff_billing"
    }

    constructor(primary: ArrayList<*>, secondary: Function1<*, *>) : super() {
        viewType = 2
        this.primary = primary
        this.secondary = secondary
        selectedKey = "restaurant"
    }

    /**
     * Shift mode starts with no rows. getItemCount reads secondary, so nothing shows until a list
     * of CashShiftEntity is assigned to it.
     */
    constructor(primary: (CashShiftEntity) -> Unit) : super() {
        viewType = 0
        this.primary = primary
        secondary = emptyList<Any>()
        selectedKey = ""
    }

    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> (secondary as List<*>).size
            1 -> (primary as ArrayList<*>).size
            else -> (primary as ArrayList<*>).size
        }
    }

    /**
     * The viewType argument is not consulted. All rows in one adapter are the same kind, so the
     * layout and holder follow the adapter's own mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val view: View = android.view.LayoutInflater.from(parent.context).inflate(
                    R.layout.row_recent_shift, parent, false
                )
                // Only shift holders receive a callback at creation. The other holders get their
                // item through the click listener set at bind time.
                @Suppress("UNCHECKED_CAST")
                ShiftViewHolder(view, primary as (CashShiftEntity) -> Unit)
            }
            1 -> {
                val view: View = android.view.LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order_mode, parent, false
                )
                OrderModeViewHolder(view)
            }
            else -> {
                val view: View = android.view.LayoutInflater.from(parent.context).inflate(
                    R.layout.item_business_type, parent, false
                )
                BusinessTypeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val shiftHolder = holder as ShiftViewHolder
                // Every element of secondary must be a CashShiftEntity, or this cast throws
                // ClassCastException.
                val entity = (secondary as List<*>)[position] as CashShiftEntity
                val currency = selectedKey
                val badge = shiftHolder.varianceBadge
                val counted = entity.countedCash
                val root = shiftHolder.itemView
                // The listener is replaced on every bind, so a recycled row reports the entity it
                // now shows, not the one bound before.
                root.setOnClickListener(ClickHandler(3, shiftHolder, entity))
                val closedAt = entity.closedAt
                // A shift that has not closed has no closedAt, so its opening time is shown
                // instead.
                shiftHolder.closedDateView.text =
                    shiftHolder.dateFormat.format(Date(closedAt ?: entity.openedAt))
                shiftHolder.openingFloatView.text =
                    "Float: " + CurrencyFormatter.formatAmount(entity.openingFloat, currency)
                // A missing counted amount is displayed as zero, but it still yields no variance
                // below.
                shiftHolder.countedCashView.text =
                    CurrencyFormatter.formatAmount(counted ?: 0.0, currency)
                val expected = entity.expectedCash
                // Variance exists only when both counted and expected cash are known. Otherwise it
                // is null and the badge falls through to Balanced.
                val variance = if (counted != null && expected != null) counted - expected else null
                // Differences under one cent count as balanced
                if (variance != null && !(Math.abs(variance) < 0.01)) {
                    if (variance < 0.0) {
                        badge.text = "Shortage: " + CurrencyFormatter.formatAmount(-variance, currency)
                        badge.setTextColor(ContextCompat.getColor(root.context, R.color.color_error))
                    } else {
                        badge.text = "Excess: +" + CurrencyFormatter.formatAmount(variance, currency)
                        badge.setTextColor(ContextCompat.getColor(root.context, R.color.color_success))
                    }
                } else {
                    badge.text = "Balanced"
                    badge.setTextColor(ContextCompat.getColor(root.context, R.color.color_success))
                }
                // Missing sales or expense totals are shown as zero in the summary line.
                val salesStr = CurrencyFormatter.formatAmount(entity.cashSales ?: 0.0, currency)
                val expStr = CurrencyFormatter.formatAmount(entity.cashExpenses ?: 0.0, currency)
                shiftHolder.salesSummaryView.text = "Cash In: " + salesStr + " • Expenses: " + expStr
                return
            }
            1 -> {
                val orderModeHolder = holder as OrderModeViewHolder
                val orderMode = (primary as ArrayList<*>)[position] as OrderMode
                val key = orderMode.key
                val tags = orderMode.useCases
                // Selection is a plain key match against selectedKey, whose starting value comes
                // from the constructor. Every row whose key matches is highlighted.
                val isSelected = key == selectedKey
                orderModeHolder.textTitle.text = orderMode.title
                orderModeHolder.textDescription.text = orderMode.description
                orderModeHolder.imageMode.setImageResource(orderMode.iconRes)

                val density = orderModeHolder.itemView.context.resources.displayMetrics.density
                val tagViews = listOf(orderModeHolder.tag1, orderModeHolder.tag2, orderModeHolder.tag3)
                // Fills one chip per tag, up to three; any further tags are not displayed. Unused
                // chips are set to GONE, so a recycled row never keeps tags from its previous
                // item.
                for ((i, tagView) in tagViews.withIndex()) {
                    if (i < tags.size) {
                        tagView.visibility = View.VISIBLE
                        tagView.text = tags[i]
                        // textColor and bgColor must be strings that Color.parseColor accepts.
                        // Otherwise it throws IllegalArgumentException during binding.
                        tagView.setTextColor(Color.parseColor(orderMode.accentColor))
                        val gradientDrawable = GradientDrawable()
                        gradientDrawable.shape = GradientDrawable.RECTANGLE
                        // The corner radius is 12 dp converted to pixels, for example 36 px at
                        // density 3.
                        gradientDrawable.cornerRadius = 12.0f * density
                        gradientDrawable.setColor(Color.parseColor(orderMode.bgColor))
                        tagView.background = gradientDrawable
                    } else {
                        tagView.visibility = View.GONE
                    }
                }
                if (isSelected) {
                    orderModeHolder.cardOrderMode.setStrokeColor(Color.parseColor("#F97316"))
                    // The stroke is 1.5 dp truncated to whole pixels, with a floor of 2 when
                    // selected. At density 1 this gives 1.5, truncated to 1 and raised to 2; at
                    // density 3 it gives 4.
                    val strokePixels = (density * 1.5f).toInt()
                    orderModeHolder.cardOrderMode.strokeWidth = if (strokePixels < 2) 2 else strokePixels
                    orderModeHolder.cardOrderMode.setCardBackgroundColor(Color.parseColor("#FFFBF7"))
                    orderModeHolder.iconCheck.setImageResource(R.drawable.ic_check_circle)
                    orderModeHolder.iconCheck.imageTintList = ColorStateList.valueOf(Color.parseColor("#F97316"))
                } else {
                    orderModeHolder.cardOrderMode.setStrokeColor(Color.parseColor("#E2E8F0"))
                    val strokePixels = (density * 1.5f).toInt()
                    // The unselected floor is 1. At density 1 the selected stroke is therefore
                    // twice as thick, while from density 2 upward both are equal (3 px at density
                    // 2).
                    orderModeHolder.cardOrderMode.strokeWidth = if (strokePixels < 1) 1 else strokePixels
                    orderModeHolder.cardOrderMode.setCardBackgroundColor(-1)
                    orderModeHolder.iconCheck.setImageResource(R.drawable.ic_circle_outline)
                    orderModeHolder.iconCheck.imageTintList = ColorStateList.valueOf(Color.parseColor("#CBD5E1"))
                }
                // The handler receives the adapter itself plus the bound item rather than a
                // position, so the click refers to the object shown.
                orderModeHolder.cardOrderMode.setOnClickListener(ClickHandler(6, this, orderMode))
                return
            }
            else -> {
                val businessTypeHolder = holder as BusinessTypeViewHolder
                val businessType = (primary as ArrayList<*>)[position] as BusinessType
                val isSelected = businessType.key == selectedKey
                // Evaluated on every bind. Its result picks the regional wording used for two keys
                // below.
                val isIndian = CurrencyFormatter.isIndianContext("", "")
                val key = businessType.key
                // Only the grocery and sweets titles are rewritten. Every other key takes its
                // title from the BusinessType itself.
                businessTypeHolder.textTitle.text = when (key) {
                    "grocery" -> if (isIndian) "Grocery / Kirana" else "Grocery / Supermarket"
                    "sweets" -> if (isIndian) "Sweet Shop / Mithai" else "Bakery & Confectionery"
                    else -> businessType.title
                }
                // Only grocery gets a rewritten description; sweets keeps the description from its
                // BusinessType.
                businessTypeHolder.textDescription.text = if (key == "grocery") {
                    if (isIndian) "Supermarket, kirana, daily essentials"
                    else "Supermarket, grocery store, daily essentials"
                } else {
                    businessType.description
                }
                businessTypeHolder.imageCategory.setImageResource(businessType.imageRes)

                val density = businessTypeHolder.itemView.context.resources.displayMetrics.density
                // Uses the same stroke sizing and floors as order modes. Selection is shown by
                // toggling iconCheck visibility instead of swapping its image.
                if (isSelected) {
                    businessTypeHolder.cardBusinessType.setStrokeColor(Color.parseColor("#F97316"))
                    val strokePixels = (density * 1.5f).toInt()
                    businessTypeHolder.cardBusinessType.strokeWidth = if (strokePixels < 2) 2 else strokePixels
                    businessTypeHolder.cardBusinessType.setCardBackgroundColor(Color.parseColor("#FFFBF7"))
                    businessTypeHolder.iconCheck.visibility = View.VISIBLE
                } else {
                    businessTypeHolder.cardBusinessType.setStrokeColor(Color.parseColor("#E2E8F0"))
                    val strokePixels = (density * 1.5f).toInt()
                    businessTypeHolder.cardBusinessType.strokeWidth = if (strokePixels < 1) 1 else strokePixels
                    businessTypeHolder.cardBusinessType.setCardBackgroundColor(-1)
                    businessTypeHolder.iconCheck.visibility = View.GONE
                }
                // As with order modes, the adapter and the bound BusinessType go to the handler on
                // each bind.
                businessTypeHolder.cardBusinessType.setOnClickListener(ClickHandler(7, this, businessType))
                return
            }
        }
    }

}
