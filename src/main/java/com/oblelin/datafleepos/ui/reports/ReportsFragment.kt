/*
 * Builds the sales reports screen: it looks up its views, sets the digital-payment and khata
 * labels, and wires the date-range toggle and navigation buttons. It then passes the views to the
 * view model's loaders inside one view-scoped coroutine, in order: overview figures, daily sales
 * chart, payment methods chart and top products. Refreshes come from onResume and from every
 * toggle change. The helpers format a trend indicator and build list rows in code, with dp
 * converted to pixels through the fragment's resources.
 */
package com.oblelin.datafleepos.ui.reports

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.button.MaterialButtonToggleGroup
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch
import reports.ReportsClickListener
import reports.ReportsResultHandler
import reports.ReportsUpdateContinuation
import reports.ReportsViewModel2
import purchase.ToggleChangeListener

@AndroidEntryPoint
class ReportsFragment : HiltFragment(R.layout.fragment_reports) {
    /**
     * Obtained through viewModels(), so the same instance survives configuration changes for as
     * long as this fragment lives.
     */
    val viewModel: ReportsViewModel2 by viewModels()

    /** Set while the locked-feature dialog is up, so a locked state shows it only once. */
    var hiltInjected = false
    /**
     * Activity result launchers must be registered before the fragment is created, which is why
     * these are property initializers and not set up in onViewCreated.
     */
    val exportTaxLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv"), ReportsResultHandler(this, 0))
    val exportSalesLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv"), ReportsResultHandler(this, 1))
    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must only be used from one
     * thread, such as the main thread.
     */
    val dateKeyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val displayDateFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())

    override fun onResume() {
        // Refreshing on every resume means the figures update when the user comes back from any
        // screen opened below, such as khata or sales history.
        super.onResume()
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dateRangeToggle: MaterialButtonToggleGroup = view.findViewById(R.id.toggle_group_date_range)
        val overviewDateText: TextView = view.findViewById(R.id.text_overview_date)
        val overviewSubtitleText: TextView = view.findViewById(R.id.text_overview_compare)
        val totalSalesTextView: TextView = view.findViewById(R.id.reports_total_sales)
        val totalSalesTrendView: TextView = view.findViewById(R.id.reports_total_sales_trend)
        val totalProfitTextView: TextView = view.findViewById(R.id.reports_total_profit)
        val totalProfitTrendView: TextView = view.findViewById(R.id.reports_total_profit_trend)
        // Typed nullable so that a layout without this id yields null here instead of failing, and
        // the null is passed on to the loader.
        val profitCoverageText: TextView? = view.findViewById(R.id.reports_profit_coverage)
        val saleCountTextView: TextView = view.findViewById(R.id.reports_sale_count)
        val saleCountTrendView: TextView = view.findViewById(R.id.reports_sale_count_trend)
        val averageSaleTextView: TextView = view.findViewById(R.id.reports_average_sale)
        val averageSaleTrendView: TextView = view.findViewById(R.id.reports_average_sale_trend)
        val creditTotalTextView: TextView = view.findViewById(R.id.reports_credit_total)
        val creditTrendView: TextView = view.findViewById(R.id.reports_credit_trend)
        val itemsSoldTextView: TextView = view.findViewById(R.id.reports_items_sold)
        val dailySalesChart: LineChart = view.findViewById(R.id.chart_daily_sales)
        val paymentMethodsChart: PieChart = view.findViewById(R.id.chart_payment_methods)
        
        // Collection summary views
        val collectCash: TextView = view.findViewById(R.id.text_collect_cash)
        val collectUpi: TextView = view.findViewById(R.id.text_collect_upi)
        val collectCredit: TextView = view.findViewById(R.id.text_collect_credit)
        val collectOtherRow: View = view.findViewById(R.id.row_collect_other)
        val collectOther: TextView = view.findViewById(R.id.text_collect_other)
        val collectTotal: TextView = view.findViewById(R.id.text_collect_total)
        val collectOut: TextView = view.findViewById(R.id.text_collect_out)
        val labelCollectUpi: TextView? = view.findViewById(R.id.label_collect_upi)
        
        // Khata shortcut view
        val buttonViewKhata: TextView = view.findViewById(R.id.button_view_khata)
        
        // Set the digital payment label from the current currency settings
        val currencyInfo = CurrencyFormatter.createProfile()
        // Read once when the view is created; a currency change made while this screen stays open
        // shows only after the view is rebuilt.
        labelCollectUpi?.text = currencyInfo.upiLabel
        buttonViewKhata.text = getString(R.string.dashboard_khata_short)

        val topProductsContainer: LinearLayout = view.findViewById(R.id.layout_top_products_container)
        val dailySalesContainer: LinearLayout = view.findViewById(R.id.layout_daily_sales_container)

        // The checked button picks the period and refreshes; unchecked events are ignored.
        dateRangeToggle.addOnButtonCheckedListener(ToggleChangeListener(this, 1))
        // This runs after the listener is added, so selecting the 30-day default when nothing is
        // checked also triggers a refresh.
        if (dateRangeToggle.checkedButtonId == View.NO_ID) {
            dateRangeToggle.check(R.id.button_date_30d)
        }

        // The ?. calls tolerate these ids being absent from the layout; popBackStack returns to
        // the previous destination.
        view.findViewById<View>(R.id.button_back)?.setOnClickListener { findNavController().popBackStack() }
        view.findViewById<View>(R.id.button_export)?.setOnClickListener(ReportsClickListener(this, 1))
        buttonViewKhata.setOnClickListener { findNavController().navigate(R.id.customersFragment) }
        view.findViewById<View>(R.id.card_reports_credit)?.setOnClickListener { findNavController().navigate(R.id.creditReportsFragment) }
        // Unlike the ?. calls above, these two have no null check, so the layout must contain both
        // ids or a NullPointerException is thrown.
        view.findViewById<View>(R.id.button_see_all_products).setOnClickListener { findNavController().navigate(R.id.action_reportsFragment_to_topProductsFragment) }
        view.findViewById<View>(R.id.button_see_all_sales).setOnClickListener { findNavController().navigate(R.id.salesHistoryFragment) }

        // Tied to the view lifecycle, so the coroutine is cancelled in onDestroyView and no loader
        // keeps using the views after they are destroyed; the four calls run one after another in
        // this order.
        // An export's outcome shows as a toast.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messages.collect { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Overview figures, trends, collection summary, both charts and the two lists are
            // drawn from each state the view model publishes.
            ReportsUpdateContinuation(
                this@ReportsFragment,
                overviewDateText, overviewSubtitleText,
                totalSalesTextView, totalProfitTextView, profitCoverageText,
                saleCountTextView, averageSaleTextView, creditTotalTextView,
                itemsSoldTextView, totalSalesTrendView, totalProfitTrendView,
                saleCountTrendView, averageSaleTrendView, creditTrendView,
                collectCash, collectUpi, collectCredit, collectOtherRow,
                collectOther, collectTotal, collectOut,
                paymentMethodsChart, dailySalesChart,
                topProductsContainer, dailySalesContainer, 1
            )(this)
        }
    }

    // Shows an up/down arrow with the absolute percentage change; hidden when there is no comparison value
    fun bindTrend(view: TextView, change: Double?) {
        // Zero counts as positive, so 0.0 shows a green "↑ 0.0%", while -12.34 shows a crimson "↓
        // 12.3%".
        if (change != null) {
            view.visibility = View.VISIBLE
            val isPositive = change >= 0.0
            val colorRes = if (isPositive) R.color.color_status_emerald else R.color.color_status_crimson
            view.setTextColor(requireContext().getColor(colorRes))
            val arrow = if (isPositive) "\u2191" else "\u2193"
            // The default locale sets the decimal separator, so some locales show "↑ 12,3%".
            view.text = String.format(Locale.getDefault(), "%s %.1f%%", arrow, abs(change))
            return
        }
        // INVISIBLE instead of GONE keeps the view's space, so the surrounding layout does not
        // shift when a comparison is missing.
        view.visibility = View.INVISIBLE
    }

    fun money(amount: Double): String = CurrencyFormatter.format(amount)

    // Builds a list row with a title, an optional subtitle below it and an optional value on the right
    fun createSummaryRow(title: String, value: String, subtitle: String, onClick: (() -> Unit)?): LinearLayout {
        val context = requireContext()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(16.dpToPx, 10.dpToPx, 16.dpToPx, 10.dpToPx)
        row.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Only rows with a handler become focusable and get the selector background; rows without
        // one stay plain and ignore taps.
        if (onClick != null) {
            row.isClickable = true
            row.isFocusable = true
            row.setBackgroundResource(android.R.drawable.list_selector_background)
            row.setOnClickListener { onClick() }
        }
        val textColumn = LinearLayout(context)
        textColumn.orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 makes the text column take all the space left over, pushing the
        // value view to the right edge.
        textColumn.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        val titleView = TextView(context)
        titleView.text = title
        titleView.setTextAppearance(R.style.TextAppearance_Material3_BodyMedium)
        titleView.setTextColor(context.getColor(R.color.color_text_primary))
        textColumn.addView(titleView)
        // A subtitle that is empty or only whitespace adds no view, so the row is only as tall as
        // the title.
        if (!subtitle.isBlank()) {
            val subtitleView = TextView(context)
            subtitleView.text = subtitle
            subtitleView.setTextAppearance(R.style.TextAppearance_Material3_BodySmall)
            subtitleView.setTextColor(context.getColor(R.color.color_text_secondary))
            subtitleView.setPadding(0, 2.dpToPx, 0, 0)
            textColumn.addView(subtitleView)
        }
        row.addView(textColumn)
        // With a blank value no right-hand view is added, and the text column fills the whole row.
        if (!value.isBlank()) {
            val valueView = TextView(context)
            valueView.text = value
            valueView.setTextAppearance(R.style.TextAppearance_Material3_BodyMedium)
            valueView.setTextColor(context.getColor(R.color.color_dashboard_green))
            valueView.setTypeface(valueView.typeface, Typeface.BOLD)
            row.addView(valueView)
        }
        return row
    }

    /**
     * Fragment resources come from requireContext(), so this throws if used while detached; the
     * result truncates, for example 10 dp at density 2.625 gives 26.25, then 26 px.
     */
    private val Int.dpToPx: Int
        get() = (this * resources.displayMetrics.density).toInt()

}
