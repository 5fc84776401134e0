/*
 * Shows the top products screen. When the view is created it wires the back button, looks up the
 * date label, the two footer views and the product container, and hands them all to the view
 * model's loadTopProductsWindow in a coroutine scoped to the view.
 */
package com.oblelin.datafleepos.ui.reports

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.activitytasks.HiltFragment
import app.model.TopSellingItem
import app.currency.CurrencyFormatter
import android.view.Gravity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import reports.ThirtyDayViewModel
import reports.TopProductsLoader

@AndroidEntryPoint
class TopProductsFragment : HiltFragment(R.layout.fragment_top_products) {
    val viewModel: ThirtyDayViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.button_back).setOnClickListener { findNavController().popBackStack() }
        val layoutProductsContainer: LinearLayout = view.findViewById(R.id.layout_products_container)
        val textDateLabel = view.findViewById<TextView>(R.id.text_date_label)
        val textFooterItems = view.findViewById<TextView>(R.id.text_footer_items)
        val textFooterSales = view.findViewById<TextView>(R.id.text_footer_sales)

        // Runs once per view creation and is cancelled when the view is destroyed; there is no
        // reload on resume.
        viewLifecycleOwner.lifecycleScope.launch {
            TopProductsLoader(this@TopProductsFragment, textDateLabel, textFooterItems, textFooterSales, layoutProductsContainer).start()
        }
    }

    /**
     * Adds the ranked row of [item] to the product list: rank and name, units and revenue, and a
     * bar whose length is the item's share of the best seller's units ([maxItemsSold]).
     */
    fun createRow(index: Int, item: TopSellingItem, maxItemsSold: Double) {
        val context = requireContext()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(16.dpToPx, 8.dpToPx, 16.dpToPx, 8.dpToPx)
        val header = LinearLayout(context)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        val name = TextView(context)
        name.text = "${index + 1}. ${item.productName}"
        name.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        header.addView(name)
        val figures = TextView(context)
        figures.text = "${"%.0f".format(item.totalQuantity)} sold · ${CurrencyFormatter.format(item.totalRevenue)}"
        header.addView(figures)
        row.addView(header)
        val bar = View(context)
        bar.setBackgroundColor(context.getColor(R.color.color_dashboard_green))
        val share = if (maxItemsSold > 0.0) (item.totalQuantity / maxItemsSold).coerceIn(0.0, 1.0) else 0.0
        bar.layoutParams = LinearLayout.LayoutParams((resources.displayMetrics.widthPixels * 0.8 * share).toInt(), 6.dpToPx)
        row.addView(bar)
        requireView().findViewById<LinearLayout>(R.id.layout_products_container).addView(row)
    }

    /**
     * Multiplies by screen density and truncates, so 16 dp at density 2.625 gives 42 px.
     */
    private val Int.dpToPx: Int
        get() = (this * resources.displayMetrics.density).toInt()

}
