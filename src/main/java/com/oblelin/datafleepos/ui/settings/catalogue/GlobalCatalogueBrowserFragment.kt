/*
 * Renders a product catalogue browser that forwards every user action to ProductSearchViewModel as
 * a CatalogueEvent and redraws from what the view model emits. Search typing, category chips, the
 * scan card, starter-pack cards and the per-row add button all call viewModel.onEvent. The sort,
 * filter, drawer and row-detail controls only show toasts. Two coroutines tied to the view
 * lifecycle collect the view model's one-off effects as toasts and its uiState as section
 * visibility, titles and list contents. The adapter and all views must be bound before those
 * collectors start, because the collectors write to them.
 */
package com.oblelin.datafleepos.ui.settings.catalogue

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.catalogue.CatalogueEffect
import app.catalogue.CatalogueEvent
import app.catalogue.CatalogueState
import app.catalogue.ProductAdapter
import app.catalogue.ProductSearchViewModel
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import app.device.FeatureDetector
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.scan.BarcodeScanner

@AndroidEntryPoint
class GlobalCatalogueBrowserFragment : HiltFragment(R.layout.fragment_global_catalogue_browser) {

    @Inject lateinit var catalogueService: BarcodeScanner
    /**
     * Read once per view creation to decide whether the scan card is shown.
     */
    @Inject lateinit var deviceCapabilityManager: FeatureDetector

    /**
     * viewModels() ties the view model to this fragment rather than its view, so search state
     * outlives view recreation such as a rotation.
     */
    val viewModel: ProductSearchViewModel by viewModels()
    /**
     * Assigned in onViewCreated before the collectors start, because the Success branch submits
     * lists to it.
     */
    lateinit var adapter: ProductAdapter

    /**
     * Category chips; each click sends a fixed text query, not a category identifier.
     */
    lateinit var chipAll: TextView
    lateinit var chipGroceries: TextView
    lateinit var chipSnacks: TextView
    lateinit var chipBeverages: TextView
    lateinit var chipPersonalCare: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val inputSearch = view.findViewById<TextInputEditText>(R.id.input_catalogue_search)
        val buttonScan = view.findViewById<MaterialCardView>(R.id.button_catalogue_scan)

        chipAll = view.findViewById(R.id.chip_cat_all)
        chipGroceries = view.findViewById(R.id.chip_cat_groceries)
        chipSnacks = view.findViewById(R.id.chip_cat_snacks)
        chipBeverages = view.findViewById(R.id.chip_cat_beverages)
        chipPersonalCare = view.findViewById(R.id.chip_cat_personal_care)

        val layoutStarterPacks = view.findViewById<LinearLayout>(R.id.layout_starter_packs_section)
        val textViewAll = view.findViewById<TextView>(R.id.text_view_all_starter_packs)
        val cardGrocery = view.findViewById<MaterialCardView>(R.id.card_pack_grocery)
        val cardSnacks = view.findViewById<MaterialCardView>(R.id.card_pack_snacks)
        val cardBeverages = view.findViewById<MaterialCardView>(R.id.card_pack_beverages)

        val textSectionTitle = view.findViewById<TextView>(R.id.text_section_title)
        val textCount = view.findViewById<TextView>(R.id.text_results_count)

        val buttonSort = view.findViewById<MaterialButton>(R.id.button_catalogue_sort)
        val buttonFilters = view.findViewById<MaterialCardView>(R.id.button_catalogue_filter)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val emptyState = view.findViewById<LinearLayout>(R.id.empty_state_layout)
        val emptyStateText = view.findViewById<TextView>(R.id.empty_state_text)

        // Checked only here, so the scan card's visibility is not updated while this view exists.
        val capabilities = deviceCapabilityManager.detectFeatures()
        buttonScan.visibility = if (capabilities.hasCameraScanner) View.VISIBLE else View.GONE

        toolbar.setNavigationOnClickListener {
            Toast.makeText(requireContext(), "Opening side drawer menu...", Toast.LENGTH_SHORT).show()
        }

        // Only the add callback reaches the view model; a row tap just shows a toast naming the
        // product.
        adapter = ProductAdapter(
            onAddClick = { product ->
                viewModel.onEvent(CatalogueEvent.AddToStore(product))
            },
            onItemClick = { product ->
                Toast.makeText(requireContext(), "Opening details for ${product.name}...", Toast.LENGTH_SHORT).show()
            }
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Fires on every edit, so each keystroke dispatches its own Search; a null editable
        // becomes an empty query.
        inputSearch.addTextChangedListener { editable ->
            viewModel.onEvent(CatalogueEvent.Search(editable?.toString() ?: ""))
        }

        // Re-sends the current text when the keyboard action key is pressed; returning true marks
        // the action handled so the default editor action does not run.
        inputSearch.setOnEditorActionListener { textView, _, _ ->
            val query = textView.text?.toString() ?: ""
            viewModel.onEvent(CatalogueEvent.Search(query))
            true
        }

        // After the toast, the card re-submits whatever is already in the search box as a Search.
        buttonScan.setOnClickListener {
            val currentQuery = inputSearch.text?.toString() ?: ""
            Toast.makeText(requireContext(), "Activating camera scanner...", Toast.LENGTH_SHORT).show()
            viewModel.onEvent(CatalogueEvent.Search(currentQuery))
        }

        // An empty query is sent here to clear the category search.
        chipAll.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.Search(""))
        }

        // Each category chip maps to one literal search term, for example Groceries sends "rice",
        // so its results are whatever matches that word.
        chipGroceries.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.Search("rice"))
        }

        chipSnacks.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.Search("chips"))
        }

        chipBeverages.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.Search("wine"))
        }

        chipPersonalCare.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.Search(""))
        }

        textViewAll.setOnClickListener {
            Toast.makeText(requireContext(), "Displaying all available starter packs...", Toast.LENGTH_SHORT).show()
        }

        // Starter-pack cards send a pack identifier instead of a search term.
        cardGrocery.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.LoadStarterPack("starter_groceries"))
        }

        cardSnacks.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.LoadStarterPack("starter_snacks"))
        }

        cardBeverages.setOnClickListener {
            viewModel.onEvent(CatalogueEvent.LoadStarterPack("starter_beverages"))
        }

        buttonSort.setOnClickListener {
            Toast.makeText(requireContext(), "Opening sorting configuration menu...", Toast.LENGTH_SHORT).show()
        }

        buttonFilters.setOnClickListener {
            Toast.makeText(requireContext(), "Opening advanced taxonomy filters sheet...", Toast.LENGTH_SHORT).show()
        }

        // Collects until the view is destroyed; errors use a long toast and successes a short one.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.effects.collect { effect ->
                when (effect) {
                    is CatalogueEffect.ShowError -> Toast.makeText(requireContext(), effect.message, Toast.LENGTH_LONG).show()
                    is CatalogueEffect.ShowSuccess -> Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                progressBar.isVisible = state.isLoading

                // Progress visibility is set from isLoading before the branch, so it applies to
                // every state type.
                when (state) {
                    is CatalogueState.Idle -> {
                        // Idle is the starting screen: starter packs and their title show, while
                        // the count and empty message hide.
                        layoutStarterPacks.visibility = View.VISIBLE
                        textSectionTitle.text = "Featured Starter Packs"
                        textCount.isVisible = false
                        emptyState.isVisible = false
                        layoutStarterPacks.isVisible = true
                    }
                    is CatalogueState.Loading -> {
                        // Loading changes only the title and hides the count; the empty view and
                        // list keep whatever the previous state left.
                        layoutStarterPacks.visibility = View.VISIBLE
                        textSectionTitle.text = "Loading Products..."
                        textCount.isVisible = false
                    }
                    is CatalogueState.Success -> {
                        // Success hides the starter packs and shows the count, for example 12
                        // products pass 12 into label_results_count before the list is submitted.
                        layoutStarterPacks.visibility = View.GONE
                        textSectionTitle.text = "Global Products Browser"
                        textCount.isVisible = true
                        textCount.text = getString(R.string.label_results_count, state.products.size)
                        emptyState.isVisible = false
                        adapter.submitList(state.products)
                    }
                    is CatalogueState.Empty -> {
                        // Empty shows the no-results message and hides the count, without
                        // submitting a new list to the adapter.
                        layoutStarterPacks.visibility = View.GONE
                        textSectionTitle.text = "Global Products Browser"
                        textCount.isVisible = false
                        emptyState.isVisible = true
                        emptyStateText.text = getString(R.string.label_no_results)
                    }
                    is CatalogueState.Error -> {
                        // Error brings the starter packs back and shows a toast each time an Error
                        // state is collected.
                        layoutStarterPacks.visibility = View.VISIBLE
                        textSectionTitle.text = "Catalog Error"
                        textCount.isVisible = false
                        emptyState.isVisible = false
                        layoutStarterPacks.isVisible = true
                        Toast.makeText(requireContext(), state.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
