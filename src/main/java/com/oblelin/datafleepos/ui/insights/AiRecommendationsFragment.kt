/*
 * The recommendations screen: the insights summary's recommendations as cards, filtered by the
 * selected tab (to do today, products, sales, inventory). It shares the activity's
 * AiInsightsViewModel with the insights screen; AiRecommendationsCollector re-renders the list for
 * every state, RecommendationSendListener switches tabs and RecommendationActionListener dismisses
 * a card or opens its target screen.
 */
package com.oblelin.datafleepos.ui.insights

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import app.activitytasks.HiltFragment
import app.insights.AiInsightsViewModel
import app.insights.AiRecommendationsCollector
import app.insights.RecommendationActionListener
import app.insights.RecommendationSendListener
import app.insights.RecommendationsActivityLookup
import app.model.AiInsightsSummary
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Builds the recommendation list from the shared insights state each time the view is created.
 * onViewCreated wires the back button and the four tab listeners, highlights the tab named by
 * selectedTab, then starts a collection tied to the view's lifecycle. renderRecommendations is the
 * rendering step and rebuilds every card from scratch on each call. selectedTab values must match
 * RecommendationCategory constant names, because rendering compares them with category.name.
 */
@AndroidEntryPoint
class AiRecommendationsFragment : HiltFragment(R.layout.fragment_ai_recommendations) {

    /** Activity-scoped, so the insights screen and this one share one loaded summary. */
    private val viewModel = ViewModelLazy(
        AiInsightsViewModel::class,
        { RecommendationsActivityLookup(this, 0)() as ViewModelStore },
        { RecommendationsActivityLookup(this, 2)() as ViewModelProvider.Factory },
        { RecommendationsActivityLookup(this, 1)() as CreationExtras },
    )

    /** The selected tab: a RecommendationCategory name. */
    var selectedTab: String = "TODO_TODAY"

    /**
     * Reads the lazy value. The first call gets the view model from the store, factory and extras
     * that the three lookups return, and later calls return the same instance.
     */
    fun requireViewModel(): AiInsightsViewModel = viewModel.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Popping the back stack returns to whichever destination opened this screen.
        view.findViewById<View>(R.id.button_recommendations_back).setOnClickListener { findNavController().popBackStack() }
        val container = view.findViewById<LinearLayout>(R.id.layout_recommendations_container)
        val statusView = view.findViewById<TextView>(R.id.text_recommendations_status)
        val emptyView = view.findViewById<TextView>(R.id.text_recommendations_empty)
        val today = view.findViewById<TextView>(R.id.tab_recommendations_today)
        val products = view.findViewById<TextView>(R.id.tab_recommendations_products)
        val sales = view.findViewById<TextView>(R.id.tab_recommendations_sales)
        val inventory = view.findViewById<TextView>(R.id.tab_recommendations_inventory)
        // Each tab's listener gets its own tab first, then the shared list views, then the other
        // three tabs, then its position: 0 to 3 in the order today, products, sales, inventory.
        today.setOnClickListener(RecommendationSendListener(this, today, container, statusView, emptyView, products, sales, inventory, 0))
        products.setOnClickListener(RecommendationSendListener(this, products, container, statusView, emptyView, today, sales, inventory, 1))
        sales.setOnClickListener(RecommendationSendListener(this, sales, container, statusView, emptyView, today, products, inventory, 2))
        inventory.setOnClickListener(RecommendationSendListener(this, inventory, container, statusView, emptyView, today, products, sales, 3))
        val selected = when (selectedTab) {
            "PRODUCTS" -> products
            "SALES" -> sales
            "INVENTORY" -> inventory
            else -> today
        }
        // Only the highlight is set here. The cards come from the collection started next.
        highlightTab(today, products, sales, inventory, this, selected)
        // The coroutine runs in the view's lifecycle scope, so collection is cancelled when the
        // view is destroyed and never writes into the views of a dropped layout. A recreated view
        // starts a fresh collection, which receives the launched coroutine's scope.
        viewLifecycleOwner.lifecycleScope.launch {
            AiRecommendationsCollector(this@AiRecommendationsFragment, container, statusView, emptyView, 1)(this)
        }
    }

    /**
     * Fills [container] with the cards of [summary]'s recommendations in [tab] that are not
     * dismissed; [statusView] counts them and [emptyView] shows when there are none.
     */
    fun renderRecommendations(
        summary: AiInsightsSummary,
        dismissedIds: Set<String>,
        container: LinearLayout,
        statusView: TextView,
        emptyView: TextView,
        tab: String,
    ) {
        // A card shows only if it is not flagged dismissed in the summary, its id is not in the
        // locally dismissed set, and its category's enum name equals tab. For example, tab "SALES"
        // keeps only items whose category is the SALES constant.
        val items = summary.recommendations.filter { !it.dismissed && it.id !in dismissedIds && it.category.name == tab }
        // Old cards are cleared first, so re-rendering on each new state replaces the list rather
        // than appending duplicates.
        container.removeAllViews()
        // Singular only for exactly one: 1 gives "1 recommendation", while 0 or 3 give "0
        // recommendations" or "3 recommendations".
        statusView.text = if (items.size == 1) "1 recommendation" else "${items.size} recommendations"
        // The empty message and the cards never show together, since the message is hidden
        // whenever at least one item passed the filter.
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        emptyView.text = "Nothing to act on here right now"
        val ctx = requireContext()
        // Sizes below are dp values multiplied by the density and truncated to pixels. At density
        // 2.0, 12dp becomes 24px and 8dp becomes 16px; at 1.5, 12dp becomes 18px.
        val density = resources.displayMetrics.density
        items.forEach { item ->
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_card_white)
                val pad = (12 * density).toInt()
                setPadding(pad, pad, pad, pad)
                // Each card fills the container's width and keeps an 8dp gap below it.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { bottomMargin = (8 * density).toInt() }
            }
            card.addView(TextView(ctx).apply {
                text = item.badgeText
                // badgeColor is used directly as a color int, not as a resource id.
                setTextColor(item.badgeColor)
                // Passing the current typeface keeps the font family and only adds bold.
                setTypeface(typeface, Typeface.BOLD)
            })
            card.addView(TextView(ctx).apply {
                text = item.title
                setTextColor(ContextCompat.getColor(ctx, R.color.color_text_primary))
                setTypeface(typeface, Typeface.BOLD)
            })
            card.addView(TextView(ctx).apply {
                text = item.evidence
                setTextColor(ContextCompat.getColor(ctx, R.color.color_text_secondary))
            })
            card.addView(TextView(ctx).apply { text = item.suggestedAction })
            val actions = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                // END gravity puts the two buttons at the trailing edge, which is the right side
                // in left-to-right layouts.
                gravity = Gravity.END
            }
            actions.addView(TextView(ctx).apply {
                text = "Dismiss"
                setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                // Code 0 is this card's dismiss action and code 1 below is its call to action.
                // Both are bound to the item captured for this card.
                setOnClickListener(RecommendationActionListener(this@AiRecommendationsFragment, item, 0))
            })
            actions.addView(TextView(ctx).apply {
                text = item.primaryCtaText
                setTextColor(ContextCompat.getColor(ctx, R.color.color_primary))
                setTypeface(typeface, Typeface.BOLD)
                setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                setOnClickListener(RecommendationActionListener(this@AiRecommendationsFragment, item, 1))
            })
            card.addView(actions)
            // Cards are added in the filtered list's order, so the summary's ordering is kept.
            container.addView(card)
        }
    }

    companion object {
        /** Shows [selected] as the chosen one of the four tabs and the others as unselected. */
        @JvmStatic
        fun highlightTab(
            tab1: TextView,
            tab2: TextView,
            tab3: TextView,
            tab4: TextView,
            fragment: AiRecommendationsFragment,
            selected: TextView,
        ) {
            // requireContext throws if the fragment is not attached, so this must only run while
            // it is.
            val ctx = fragment.requireContext()
            for (tab in listOf(tab1, tab2, tab3, tab4)) {
                // This is an identity check, so only the exact view instance passed as selected is
                // drawn as chosen.
                val isSelected = tab === selected
                tab.setBackgroundResource(if (isSelected) R.drawable.bg_chip_selected else R.drawable.bg_badge_muted)
                tab.setTextColor(ContextCompat.getColor(ctx, if (isSelected) R.color.color_text_primary else R.color.color_text_secondary))
            }
        }
    }
}
