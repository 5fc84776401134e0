/*
 * Renders the AI insights screen. Period chips and a button feed the shared view model, and four
 * of its flows are combined into one state that redraws the whole screen on every change. The
 * headline texts follow the insights state, and the KPI texts follow the metrics and profit
 * completeness. Three card lists are cleared and rebuilt each time from createInsightCard, which
 * builds a row with a title, an optional description and an optional badge whose background
 * follows the accent color. Insights are requested once each time the view is created.
 */
package com.oblelin.datafleepos.ui.insights

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.activitytasks.HiltFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.oblelin.pos.R

import dagger.hilt.android.AndroidEntryPoint

import androidx.core.content.ContextCompat as ContextColors

import app.insights.AiInsightsViewModel

import app.currency.CurrencyFormatter

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AiInsightsFragment : HiltFragment(R.layout.fragment_ai_insights) {

    /**
     * Scoped to the activity, so the selected period and loaded insights are shared with other
     * fragments of that activity and outlast this fragment's view being recreated.
     */
    private val vm: AiInsightsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including a return from the back stack, before the
        // collector below is attached.
        vm.loadInsights()
        val performanceSummary = view.findViewById<TextView>(R.id.ai_performance_summary)
        val salesFocus = view.findViewById<TextView>(R.id.ai_sales_focus)
        // Views fetched as nullable may be absent from the layout, so they are only written
        // through safe calls; the period chips below follow the same rule.
        val totalProfit = view.findViewById<TextView?>(R.id.text_ai_kpi_total_profit)
        val totalSales = view.findViewById<TextView>(R.id.text_ai_kpi_total_sales)
        val profitCoverage = view.findViewById<TextView?>(R.id.text_ai_kpi_profit_coverage)
        val avgSale = view.findViewById<TextView>(R.id.text_ai_kpi_avg_sale)
        val activeProducts = view.findViewById<TextView>(R.id.text_ai_kpi_active_products)
        val lastUpdated = view.findViewById<TextView>(R.id.ai_last_updated)
        val needsAttentionContainer = view.findViewById<LinearLayout>(R.id.ai_needs_attention_container)
        val topMoversContainer = view.findViewById<LinearLayout>(R.id.ai_top_movers_container)
        val opportunitiesContainer = view.findViewById<LinearLayout>(R.id.ai_opportunities_container)
        val viewActionsButton = view.findViewById<View>(R.id.button_ai_view_actions)
        val period7 = view.findViewById<TextView?>(R.id.chip_period_7d)
        val period30 = view.findViewById<TextView?>(R.id.chip_period_30d)
        val periodMonth = view.findViewById<TextView?>(R.id.chip_period_month)

        period7?.setOnClickListener {
            // Changing the period goes through the view model; the new results arrive through the
            // combined flow below, not here.
            vm.setPeriod(AiInsightsViewModel.PeriodMode.WEEK)
        }
        period30?.setOnClickListener {
            vm.setPeriod(AiInsightsViewModel.PeriodMode.LAST_30_DAYS)
        }
        periodMonth?.setOnClickListener {
            vm.setPeriod(AiInsightsViewModel.PeriodMode.MONTH)
        }

        viewActionsButton.setOnClickListener {
            findNavController().navigate(R.id.productsFragment)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // combine waits until each of the four flows has emitted once, then emits a fresh
            // state whenever any one of them changes. A slow flow therefore delays the first
            // render.
            combine(
                vm.insights,
                vm.metrics,
                vm.profitCompleteness,
                vm.lastUpdated
            ) { insightsState, metrics, profitCompleteness, lastUpdated ->
                InsightsFragmentState(
                    insightsState = insightsState,
                    metrics = metrics,
                    profitCompleteness = profitCompleteness,
                    lastUpdated = lastUpdated
                )
            }.collect { state ->
                when (state.insightsState) {
                    is AiInsightsViewModel.InsightsState.Loading -> {
                        performanceSummary.text = "Analyzing your business performance..."
                        salesFocus.text = "Loading insights..."
                    }
                    is AiInsightsViewModel.InsightsState.Error -> {
                        // An error shows its message in the summary and clears the focus line.
                        performanceSummary.text = state.insightsState.message
                        salesFocus.text = ""
                    }
                    is AiInsightsViewModel.InsightsState.Success -> {
                        performanceSummary.text = state.insightsState.summary
                        salesFocus.text = state.insightsState.primaryFocus
                    }
                }
                // With no metrics yet, the money fields show zero and the average and product
                // count show a dash.
                val metrics = state.metrics
                totalProfit?.text = formatMoney(metrics?.totalProfit ?: 0.0)
                totalSales.text = formatMoney(metrics?.totalRevenue ?: 0.0)
                // profitCompleteness is scaled by 100 before formatting, so 0.75 becomes 75.0.
                profitCoverage?.text = String.format(java.util.Locale.getDefault(), "%.0f%%", (state.profitCompleteness * 100).toDouble().coerceIn(0.0, 100.0))
                // A dash replaces the average unless at least one receipt exists.
                avgSale.text = if (metrics == null || metrics.totalReceipts <= 0) "—" else formatMoney(metrics.avgSaleValue)
                activeProducts.text = if (metrics == null || metrics.activeProducts <= 0) "—" else metrics.activeProducts.toString()
                lastUpdated.text = state.lastUpdated

                // Clearing first stops each re-render from appending cards on top of the previous
                // emission's cards.
                needsAttentionContainer.removeAllViews()
                topMoversContainer.removeAllViews()
                opportunitiesContainer.removeAllViews()

                val insightsState = state.insightsState
                if (insightsState is AiInsightsViewModel.InsightsState.Success) {
                    // An empty attention list still gets one green reassurance card, so the
                    // section is never blank on success.
                    if (insightsState.needsAttention.isEmpty()) {
                        needsAttentionContainer.addView(createInsightCard(
                            R.color.color_success,
                            "No urgent stock issues",
                            "All key products look stable",
                            "All Good"
                        ))
                    } else {
                        // At most three items per section are shown; later items are dropped.
                        insightsState.needsAttention.take(3).forEach { item ->
                            needsAttentionContainer.addView(createInsightCard(
                                R.color.color_error,
                                item.title,
                                item.description,
                                "Action needed"
                            ))
                        }
                    }

                    // Movers are numbered from 1, and only the first gets the Top mover badge. For
                    // movers A and B, the cards read 1. A and 2. B with badges Top mover and
                    // Strong. An empty list leaves this section with no card.
                    insightsState.topMovers.take(3).forEachIndexed { index, text ->
                        val color = if (index == 0) R.color.color_success else R.color.color_success
                        val badge = if (index == 0) "Top mover" else "Strong"
                        topMoversContainer.addView(createInsightCard(
                            color,
                            "${index + 1}. $text",
                            null,
                            badge
                        ))
                    }

                    if (insightsState.opportunities.isEmpty()) {
                        opportunitiesContainer.addView(createInsightCard(
                            R.color.color_on_surface_variant,
                            "No new opportunities detected",
                            "Keep collecting sales data for richer suggestions",
                            "Watch"
                        ))
                    } else {
                        insightsState.opportunities.take(3).forEach { item ->
                            opportunitiesContainer.addView(createInsightCard(
                                R.color.color_warning,
                                item.title,
                                item.description,
                                "Growth"
                            ))
                        }
                    }
                } else {
                    // Loading and error states both fill all three sections with a muted
                    // placeholder card.
                    needsAttentionContainer.addView(createInsightCard(
                        R.color.color_on_surface_variant,
                        "Syncing data",
                        "Waiting for enough sales data to generate actions",
                        "Pending"
                    ))
                    topMoversContainer.addView(createInsightCard(
                        R.color.color_on_surface_variant,
                        "Building mover analysis",
                        "Mover signals will appear as new sales are captured",
                        "Insight"
                    ))
                    opportunitiesContainer.addView(createInsightCard(
                        R.color.color_on_surface_variant,
                        "Growth engine warming up",
                        "AI opportunities appear once neighborhood-level signals are available",
                        "Next"
                    ))
                }
            }
        }
    }

    /**
     * Holds one combined snapshot of the four flows so the collector reads them together.
     */
    private data class InsightsFragmentState(
        val insightsState: AiInsightsViewModel.InsightsState,
        val metrics: AiInsightsViewModel.DashboardMetrics?,
        val profitCompleteness: Float,
        val lastUpdated: String
    )

    /**
     * Truncates toward zero: at density 2.625, 10dp is 26.25 and becomes 26 pixels.
     */
    fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    companion object {
        /**
         * Thin static wrapper, callable from Java through JvmStatic.
         */
        @JvmStatic
        fun formatMoney(value: Double): String = CurrencyFormatter.formatMoney(value)
    }

    /**
     * Needs the fragment attached, because it calls requireContext. Each call returns a new
     * detached row that the caller must add to a container.
     */
    fun createInsightCard(
        accentColorRes: Int,
        title: String,
        description: String?,
        badgeText: String?
    ): LinearLayout {
        val ctx = requireContext()

        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.bg_card_white)
            setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dpToPx(8) }
        }

        val textContainer = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the text column take all the space left after the
            // badge, which keeps the badge at the right edge.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        }

        val titleText = TextView(ctx).apply {
            text = title
            setTextAppearance(R.style.TextAppearance_Material3_TitleMedium)
            setTextColor(android.graphics.Color.parseColor("#000000"))
        }
        textContainer.addView(titleText)

        // A null or blank description adds no view, so the title sits alone in the column.
        if (!description.isNullOrBlank()) {
            val descText = TextView(ctx).apply {
                text = description
                setTextAppearance(R.style.TextAppearance_Material3_BodySmall)
                setTextColor(android.graphics.Color.parseColor("#757575"))
                setPadding(0, dpToPx(2), 0, 0)
            }
            textContainer.addView(descText)
        }

        container.addView(textContainer)

        // A null or blank badge text leaves the row without a badge, and the text column then
        // spans the full width.
        if (!badgeText.isNullOrBlank()) {
            val badge = TextView(ctx).apply {
                text = badgeText
                setTextAppearance(R.style.TextAppearance_Material3_LabelSmall)

                val resolvedColor = ContextColors.getColor(ctx, accentColorRes)
                setTextColor(resolvedColor)
                setTypeface(typeface, android.graphics.Typeface.BOLD)

                // Only the four listed colors have matching badge backgrounds. Any other accent,
                // such as on_surface_variant, falls back to the muted background.
                val bgRes = when (accentColorRes) {
                    R.color.color_success -> R.drawable.bg_badge_success
                    R.color.color_warning -> R.drawable.bg_badge_warning
                    R.color.color_error -> R.drawable.bg_badge_error
                    R.color.color_primary -> R.drawable.bg_badge_primary
                    else -> R.drawable.bg_badge_muted
                }
                setBackgroundResource(bgRes)
                setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4))
            }
            container.addView(badge)
        }

        return container
    }
}
