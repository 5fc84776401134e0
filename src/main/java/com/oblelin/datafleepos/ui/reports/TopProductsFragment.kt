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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import reports.TopProductsViewModel

@AndroidEntryPoint
class TopProductsFragment : Fragment(R.layout.fragment_top_products) {
    val viewModel: TopProductsViewModel by viewModels()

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
            viewModel.loadTopProductsWindow(textDateLabel, textFooterItems, textFooterSales, layoutProductsContainer)
        }
    }

    /**
     * Multiplies by screen density and truncates, so 16 dp at density 2.625 gives 42 px.
     */
    private val Int.dpToPx: Int
        get() = (this * resources.displayMetrics.density).toInt()

}
