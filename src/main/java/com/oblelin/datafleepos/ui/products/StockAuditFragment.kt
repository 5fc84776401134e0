/*
 * Runs the stock-audit screen. Every control is wired to a call on StockAuditViewModel: toolbar,
 * search field, scan button, stat tiles, filter chips, sort popup, export and apply. The fragment
 * never changes the item list itself. Data comes back the other way: a coroutine tied to the view
 * lifecycle collects the view model's state and redraws the list, progress figures, chip styling,
 * discrepancy banner and apply button from each snapshot. Applying first goes through a review
 * sheet whose confirm callback calls applyAudit. CSV export asks the system for a destination
 * document and passes the chosen URI to the view model.
 */
package com.oblelin.datafleepos.ui.products

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors
import dagger.hilt.android.AndroidEntryPoint
import app.device.FeatureDetector
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.scan.BarcodeScanner
import app.scan.ScanBuffer
import app.stock.LedgerFilterMode as AuditFilter
import app.stock.LineItemAdapter
import app.stock.SortOption
import app.stock.BarcodeLookupCoroutine
import app.stock.StockAuditLoader
import app.stock.StockAuditMenuHandler
import app.stock.StockAuditReviewSheet
import app.stock.StockAuditViewModel

@AndroidEntryPoint
class StockAuditFragment
    : HiltFragment(R.layout.fragment_stock_audit) {

    @Inject
    lateinit var barcodeScanner: BarcodeScanner

    @Inject
    lateinit var barcodeWedgeInterceptor: ScanBuffer

    @Inject
    lateinit var deviceCapabilityManager: FeatureDetector

    // viewModels() scopes the view model to this fragment, so its state outlives view recreation,
    // such as a rotation.
    val auditViewModel: StockAuditViewModel by viewModels()

    // Registered in a property initializer because a result launcher must be registered before the
    // fragment reaches STARTED. The callback gets a null URI when the user cancels the document
    // picker, and then nothing is exported.
    val exportCsvLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            auditViewModel.exportCsv(uri)
        }
    }

    companion object {
        /**
         * Sets a chip's background and text colour together, so a chip never shows one without the
         * other. The caller resolves both colours once and passes them in for all four chips.
         */
        @JvmStatic
        fun styleFilterChip(selectedColor: Int, unselectedColor: Int, chip: TextView, selected: Boolean) {
            chip.setBackgroundResource(
                if (selected) R.drawable.bg_audit_filter_selected else R.drawable.bg_audit_filter_unselected
            )
            chip.setTextColor(
                if (selected) selectedColor else unselectedColor
            )
        }
    }

    // Reads state.value once, so the sheet shows the totals and discrepancy list from the moment
    // the apply button was tapped. Counts that change while the sheet is open are not reflected in
    // it. The audit is applied only through the sheet's confirm callback, never directly from the
    // button.
    fun showReviewBottomSheet() {
        val state = auditViewModel.state.value
        val reviewSheet = StockAuditReviewSheet(
            state.countedCount,
            state.discrepancyCount,
            state.totalNetDelta,
            state.totalNetValueDelta,
            state.allDiscrepancyItems
        ) {
            auditViewModel.applyAudit()
        }
        reviewSheet.show(
            childFragmentManager,
            "StockAuditReviewBottomSheet"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_stock_audit)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        toolbar.inflateMenu(R.menu.menu_stock_audit)
        // The sessions action navigates; reset, mark-all and CSV export go to StockAuditMenuHandler,
        // and any other item is reported as unhandled.
        toolbar.setOnMenuItemClickListener { item ->
            var handled = true
            if (item.itemId == R.id.action_sessions) {
                findNavController().navigate(R.id.stockAuditSessionsFragment)
            } else {
                handled = StockAuditMenuHandler(this).onMenuItemClick_2(item)
            }
            handled
        }
        val inputSearch = view.findViewById<EditText>(R.id.input_audit_search)
        val buttonScan = view.findViewById<MaterialButton>(R.id.button_audit_scan)
        val textProgressRatio = view.findViewById<TextView>(R.id.text_audit_progress_ratio)
        val progressBarAudit = view.findViewById<ProgressBar>(R.id.progress_bar_audit)
        val textProgressPercent = view.findViewById<TextView>(R.id.text_audit_progress_percent)
        val textStatCounted = view.findViewById<TextView>(R.id.text_audit_stat_counted)
        val textStatRemaining = view.findViewById<TextView>(R.id.text_audit_stat_remaining)
        val textStatDiscrepancies = view.findViewById<TextView>(R.id.text_audit_stat_discrepancies)
        val textStatNewItems = view.findViewById<TextView>(R.id.text_audit_stat_new_items)
        val tileCounted = view.findViewById<LinearLayout>(R.id.tile_audit_counted)
        val tileRemaining = view.findViewById<LinearLayout>(R.id.tile_audit_remaining)
        val tileDiscrepancies = view.findViewById<LinearLayout>(R.id.tile_audit_discrepancies)
        val tileNewItems = view.findViewById<LinearLayout>(R.id.tile_audit_new_items)
        val chipAll = view.findViewById<TextView>(R.id.chip_audit_filter_all)
        val chipNotCounted = view.findViewById<TextView>(R.id.chip_audit_filter_not_counted)
        val chipDiscrepancies = view.findViewById<TextView>(R.id.chip_audit_filter_discrepancies)
        val chipCounted = view.findViewById<TextView>(R.id.chip_audit_filter_counted)
        val buttonSort = view.findViewById<ImageView>(R.id.button_audit_sort)
        val rvStockAudit = view.findViewById<RecyclerView>(R.id.recycler_stock_audit)
        val layoutEmptyState = view.findViewById<View>(R.id.layout_audit_empty_state)
        val bannerDiscrepancy = view.findViewById<MaterialCardView>(R.id.card_audit_discrepancy_banner)
        val textBannerCount = view.findViewById<TextView>(R.id.text_audit_banner_discrepancy_count)
        val buttonExportCsv = view.findViewById<MaterialButton>(R.id.button_audit_export_csv)
        val buttonApply = view.findViewById<MaterialButton>(R.id.button_audit_apply)
        // The three callbacks route row taps and the plus and minus controls to the view model.
        // The list only changes when the next state is collected and resubmitted.
        val adapter = LineItemAdapter(
            { item -> auditViewModel.selectItem(item) },
            { item -> auditViewModel.incrementCount(item) },
            { item -> auditViewModel.decrementCount(item) }
        )
        rvStockAudit.setLayoutManager(LinearLayoutManager(requireContext()))
        // Declares that content changes never resize the RecyclerView itself, which lets it skip
        // full relayouts on each submitList.
        rvStockAudit.setHasFixedSize(true)
        rvStockAudit.setAdapter(adapter)
        inputSearch.addTextChangedListener(
            object : TextWatcher {
                // Sends every edit, including a cleared field, as the live query. A null Editable
                // becomes an empty string rather than being skipped.
                override fun afterTextChanged(s: Editable?) {
                    auditViewModel.updateSearchQuery(s?.toString().orEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
        )
        // Unlike the live query, submitSearch fires only for a non-blank trimmed query, so "  "
        // submits nothing. The keyboard is hidden and focus cleared either way. Returning true
        // consumes the action so the default editor behaviour does not also run.
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            // 3 is the IME search action, 0 a hardware enter key
            if (actionId == 3 || actionId == 0) {
                val query = inputSearch.text.toString().trim()
                if (query.isNotEmpty()) {
                    auditViewModel.submitSearch(query)
                }
                val imm = inputSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                        inputSearch.windowToken,
                        0
                    )
                }
                inputSearch.clearFocus()
                true
            } else {
                false
            }
        }
        buttonScan.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { BarcodeLookupCoroutine(1, this@StockAuditFragment).scanAndLookup() }
        }
        // On devices without scanning support the scan button is GONE and takes no layout space.
        // Its listener stays attached but cannot be reached.
        val deviceCapability = deviceCapabilityManager.detectFeatures()
        val visibility = if (deviceCapability.hasCameraScanner) View.VISIBLE else View.GONE
        buttonScan.setVisibility(visibility)
        // Tiles and chips share filter values, but NEW_ITEMS has only a tile. When that filter is
        // active, none of the four chips is styled as selected.
        tileCounted.setOnClickListener { auditViewModel.setFilter(AuditFilter.COUNTED) }
        tileRemaining.setOnClickListener { auditViewModel.setFilter(AuditFilter.NOT_COUNTED) }
        tileDiscrepancies.setOnClickListener { auditViewModel.setFilter(AuditFilter.DISCREPANCIES) }
        tileNewItems.setOnClickListener { auditViewModel.setFilter(AuditFilter.NEW_ITEMS) }
        chipAll.setOnClickListener { auditViewModel.setFilter(AuditFilter.ALL) }
        chipNotCounted.setOnClickListener { auditViewModel.setFilter(AuditFilter.NOT_COUNTED) }
        chipDiscrepancies.setOnClickListener { auditViewModel.setFilter(AuditFilter.DISCREPANCIES) }
        chipCounted.setOnClickListener { auditViewModel.setFilter(AuditFilter.COUNTED) }
        buttonSort.setOnClickListener {
            val sortPopup = PopupMenu(requireContext(), buttonSort)
            // Item ids 1 to 5 are the keys read back in the click listener below. The order
            // argument keeps the menu in the listed order.
            sortPopup.menu.add(0, 1, 0, R.string.audit_sort_name)
            sortPopup.menu.add(0, 2, 1, R.string.audit_sort_sku)
            sortPopup.menu.add(0, 3, 2, R.string.audit_sort_expected_qty)
            sortPopup.menu.add(0, 4, 3, R.string.audit_sort_variance)
            sortPopup.menu.add(0, 5, 4, R.string.audit_sort_category)
            sortPopup.setOnMenuItemClickListener { menuItem ->
                val sortOption = when (menuItem.itemId) {
                    1 -> SortOption.BY_NAME
                    2 -> SortOption.BY_SKU
                    3 -> SortOption.BY_EXPECTED_QTY
                    4 -> SortOption.BY_VARIANCE
                    5 -> SortOption.BY_CATEGORY
                    else -> null
                }
                auditViewModel.updateSort(sortOption)
                true
            }
            sortPopup.show()
        }
        bannerDiscrepancy.setOnClickListener { auditViewModel.setFilter(AuditFilter.DISCREPANCIES) }
        // The string is only the suggested file name. The user may rename the file or pick another
        // folder.
        buttonExportCsv.setOnClickListener { exportCsvLauncher.launch("stock_audit.csv") }
        buttonApply.setOnClickListener { showReviewBottomSheet() }
        // Audit messages, wedge-scanner barcodes and add-product requests, for the view's lifetime.
        for (mode in 0..2) {
            viewLifecycleOwner.lifecycleScope.launch(block = StockAuditLoader(this, mode))
        }
        // Render the audit state while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                auditViewModel.state.collect { state ->
                    adapter.submitList(state.visibleItems)
                    val isEmpty = state.visibleItems.isEmpty()
                    rvStockAudit.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    layoutEmptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    textProgressRatio.text = "${state.countedCount} / ${state.totalCount}"
                    // Integer division rounds down: 7 counted of 9 gives 700 / 9 = 77%. An empty
                    // audit with totalCount 0 shows 0% instead of dividing by zero.
                    val percent = if (state.totalCount > 0) state.countedCount * 100 / state.totalCount else 0
                    progressBarAudit.progress = percent
                    textProgressPercent.text = "$percent%"
                    textStatCounted.text = state.countedCount.toString()
                    textStatRemaining.text = state.remainingCount.toString()
                    textStatDiscrepancies.text = state.discrepancyCount.toString()
                    textStatNewItems.text = state.newItemCount.toString()
                    // Resolved from chipAll's theme on every emission, so all four chips share one
                    // colour pair per render.
                    val selectedColor = MaterialColors.getColor(chipAll, com.google.android.material.R.attr.colorOnPrimary)
                    val unselectedColor = MaterialColors.getColor(chipAll, com.google.android.material.R.attr.colorOnSurface)
                    styleFilterChip(selectedColor, unselectedColor, chipAll, state.filter == AuditFilter.ALL)
                    styleFilterChip(selectedColor, unselectedColor, chipNotCounted, state.filter == AuditFilter.NOT_COUNTED)
                    styleFilterChip(selectedColor, unselectedColor, chipDiscrepancies, state.filter == AuditFilter.DISCREPANCIES)
                    styleFilterChip(selectedColor, unselectedColor, chipCounted, state.filter == AuditFilter.COUNTED)
                    // The banner appears only when at least one discrepancy exists. Tapping it
                    // applies the same filter as the discrepancy chip.
                    bannerDiscrepancy.visibility = if (state.discrepancyCount > 0) View.VISIBLE else View.GONE
                    textBannerCount.text = state.discrepancyCount.toString()
                    // Apply stays disabled until at least one item has been counted, so the review
                    // sheet cannot be opened for an audit with nothing counted.
                    buttonApply.isEnabled = state.countedCount > 0
                }
            }
        }
    }
}
