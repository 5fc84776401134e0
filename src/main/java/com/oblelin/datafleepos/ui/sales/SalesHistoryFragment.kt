/*
 * Lists sales in a main list and an optional today list, with a search box, payment filter chips,
 * a today summary card, pull-to-refresh and CSV export. All input is forwarded to the
 * activity-scoped view model (search, filterByPaymentMethod, filterByPaymentStatus,
 * exportSalesToCsv). One collector started in onViewCreated repaints chips, summary and lists from
 * each uiState emission while the view is at least STARTED. Tapping any row opens the sale detail
 * screen with the sale id under "sale_id".
 */
package com.oblelin.datafleepos.ui.sales

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import app.activitytasks.HiltFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.saledetail.SaleDetailViewModel
import app.saledetail.SalesHistoryAdapter
import app.saledetail.SaleRow
import app.saledetail.SalesHistoryItem
import app.saledetail.SalesHistoryUiState
import app.util.CompareUtil

@AndroidEntryPoint
class SalesHistoryFragment : HiltFragment(R.layout.fragment_sales_history) {

    /**
     * Activity-scoped, so search text, filters and loaded lists outlive this fragment's view and
     * are shared with other fragments of the same activity that use activityViewModels.
     */
    val viewModel: SaleDetailViewModel by activityViewModels()

    /**
     * Both callbacks open the same detail screen, and so do todayAdapter's. A null id is ignored.
     * runCatching drops any exception from navigate, so a failed navigation leaves the list in
     * place.
     */
    private val salesAdapter = SalesHistoryAdapter(
        onSaleClick = {
            it.id.let { saleId ->
                runCatching {
                    findNavController().navigate(
                        R.id.saleDetailFragment,
                        bundleOf("sale_id" to saleId)
                    )
                }
            }
        },
        onDayClick = { viewModel.toggleDate(it) }
    )

    private val todayAdapter = SalesHistoryAdapter(
        onSaleClick = {
            it.id.let { saleId ->
                runCatching {
                    findNavController().navigate(
                        R.id.saleDetailFragment,
                        bundleOf("sale_id" to saleId)
                    )
                }
            }
        },
        onDayClick = { viewModel.toggleDate(it) }
    )

    /**
     * Registered as a property initialiser because results can only be registered before the
     * fragment is started. A cancelled picker yields a null uri and nothing happens.
     */
    private val exportCsvLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        uri?.let {
            viewModel.exportSalesToCsv(it, requireContext().contentResolver)
            // The toast fires once the export is requested, not when the file has been written.
            Toast.makeText(requireContext(), "Exporting CSV...", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        // The adapters are fragment fields that outlive the view, so the main list's adapter is
        // detached here before the view is torn down, and the today list's adapter with it.
        view?.findViewById<RecyclerView>(R.id.sales_recycler_view)?.adapter = null
        view?.findViewById<RecyclerView?>(R.id.today_sales_recycler_view)?.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val recycler = view.findViewById<RecyclerView>(R.id.sales_recycler_view)
        val emptyView = view.findViewById<TextView>(R.id.sales_empty_view)
        val exportButton = view.findViewById<MaterialButton>(R.id.button_export_sales)

        // Setup Recyclers
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Item changes are taken not to change the RecyclerView's own size, which lets it skip
        // relayout of its bounds.
        recycler.setHasFixedSize(true)
        recycler.adapter = salesAdapter

        // Looked up as nullable, because the layout in use may not contain the today list. Every
        // later use is guarded.
        val todayRecycler = view.findViewById<RecyclerView?>(R.id.today_sales_recycler_view)
        if (todayRecycler != null) {
            todayRecycler.layoutManager = LinearLayoutManager(requireContext())
            todayRecycler.adapter = todayAdapter
        }

        exportButton?.setOnClickListener {
            // "sales.csv" is only the suggested name; the user picks the final location.
            exportCsvLauncher.launch("sales.csv")
        }

        // Swipe-to-refresh wiring (reload sales list)
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.sales_swipe_refresh)
        swipeRefresh?.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.color_primary))
        // The refresh layout does not save or restore its own state when the view is recreated.
        swipeRefresh?.isSaveEnabled = false

        swipeRefresh?.setOnRefreshListener {
            // The query shown in the search box is run again to reload the list. The spinner is
            // cleared at once rather than when the data arrives.
            viewModel.search(view.findViewById<EditText>(R.id.sales_search_input)?.text?.toString().orEmpty())
            swipeRefresh.isRefreshing = false
        }
        // Summary & cards UI refs for today's snapshot
        val summaryCard = view.findViewById<View>(R.id.sales_today_summary_card)
        val todayTotal = view.findViewById<TextView>(R.id.sales_today_total)
        val todayBills = view.findViewById<TextView>(R.id.sales_today_bills)
        val todayCash = view.findViewById<TextView>(R.id.sales_today_cash)
        val todayUpi = view.findViewById<TextView>(R.id.sales_today_upi)
        val todayUpiTitle = view.findViewById<TextView>(R.id.sales_today_upi_title)
        val todayCardContainer = view.findViewById<View>(R.id.sales_today_card_container)
        val todayCard = view.findViewById<TextView>(R.id.sales_today_card)
        val todaySplitContainer = view.findViewById<View>(R.id.sales_today_split_container)
        val todaySplit = view.findViewById<TextView>(R.id.sales_today_split)
        val todayCreditTitle = view.findViewById<TextView>(R.id.sales_today_credit_title)
        val todayCredit = view.findViewById<TextView>(R.id.sales_today_credit)

        // Search input
        val etSales = view.findViewById<EditText>(R.id.sales_search_input)

        // Chips
        val allChip = view.findViewById<TextView>(R.id.chip_filter_all)
        val cashChip = view.findViewById<TextView>(R.id.chip_filter_cash)
        val cardChip = view.findViewById<TextView>(R.id.chip_filter_card)
        val upiChip = view.findViewById<TextView>(R.id.chip_filter_upi)
        val splitChip = view.findViewById<TextView>(R.id.chip_filter_split)
        val creditChip = view.findViewById<TextView>(R.id.chip_filter_credit)
        val pendingChip = view.findViewById<TextView>(R.id.chip_filter_pending)
        val chips = listOf<TextView>(
            allChip,
            cashChip,
            cardChip,
            upiChip,
            splitChip,
            creditChip,
            pendingChip
        )
        // UPI labels and visibility
        val paymentLabels = CurrencyFormatter.createProfile()
        // Titles and UPI visibility come from CurrencyFormatter, so the UPI chip can be hidden
        // entirely.
        todayUpiTitle?.text = paymentLabels.upiLabel
        todayCreditTitle?.text = "Credit"
        upiChip.text = paymentLabels.upiLabel
        upiChip.visibility = View.VISIBLE
        creditChip.text = "Credit"

        // Search listener
        etSales.addTextChangedListener { editable ->
            val q = editable.toString()
            viewModel.search(q)
        }

        // Chip click handlers
        chips[0].setOnClickListener { viewModel.filterByPaymentMethod(null) }
        chips[1].setOnClickListener { viewModel.filterByPaymentMethod("CASH") }
        chips[2].setOnClickListener { viewModel.filterByPaymentMethod("CARD") }
        chips[3].setOnClickListener { viewModel.filterByPaymentMethod("UPI") }
        chips[4].setOnClickListener { viewModel.filterByPaymentMethod("SPLIT") }
        chips[5].setOnClickListener { viewModel.filterByPaymentMethod("CREDIT") }
        chips[6].setOnClickListener { viewModel.filterByPaymentStatus("UNPAID") }

        // ── Shared observer: collect uiState once, populate all views ─────
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    // Highlight active chip
                    chips.forEach { tv ->
                        tv.setBackgroundResource(R.drawable.bg_chip_unselected)
                        tv.setTextColor(Color.BLACK)
                    }
                    // Any status filter maps to the "CREDIT" key. A null method filter with no
                    // status filter leaves the key null.
                    val activeKey = if (viewModel.currentStatusFilter != null) "CREDIT" else viewModel.currentMethodFilter
                    val activeColor = when (activeKey) {
                        "", "ALL" -> Color.WHITE
                        "CASH" -> Color.GREEN
                        "CARD" -> Color.BLUE
                        "UPI" -> Color.parseColor("#6366F1")
                        "SPLIT" -> Color.MAGENTA
                        "CREDIT" -> Color.RED
                        else -> Color.WHITE
                    }
                    // With a status filter the Pending chip is active. Otherwise the active chip is
                    // found by its text matching the key, ignoring case, so the "Credit" chip
                    // matches "CREDIT". A null key, or a key matching no chip's text, highlights
                    // nothing.
                    (if (viewModel.currentStatusFilter != null) pendingChip
                    else chips.find { it.text?.toString()?.equals(activeKey, ignoreCase = true) == true })?.apply {
                        setBackgroundResource(R.drawable.chip_selected_bg)
                        // mutate() keeps the white tint from spreading to other views that share
                        // this drawable resource.
                        val drawable = background.mutate()
                        drawable.setTint(Color.WHITE)
                        setTextColor(activeColor)
                    }
                    // Summary card
                    val showSummary = state.todayTotal != null && state.todayBills != null
                    summaryCard?.visibility = if (showSummary) View.VISIBLE else View.GONE
                    if (showSummary) {
                        todayTotal?.text = CurrencyFormatter.formatMoney(state.todayTotal)
                        todayBills?.text = state.todayBills
                        todayCash?.text = CurrencyFormatter.formatMoney(state.todayCash)
                        todayUpi?.text = CurrencyFormatter.formatMoney(state.todayUpi)
                        todayCard?.text = CurrencyFormatter.formatMoney(state.todayCard)
                        todaySplit?.text = CurrencyFormatter.formatMoney(state.todaySplit)
                        todayCredit?.text = CurrencyFormatter.formatMoney(state.todayCredit)
                    }
                    // Search results
                    salesAdapter.updateList(state.sales)
                    // The today list is hidden whenever it has no sales.
                    if (todayRecycler != null) {
                        todayAdapter.updateList(state.todaySales)
                        todayRecycler.visibility =
                            if (state.todaySales.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                    // The empty message depends only on the main list, not on the today list.
                    emptyView.visibility = if (state.sales.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }
}

// The history state under the names this screen reads: all rows, today's day group and its bill count.
private val SalesHistoryUiState.sales: List<SalesHistoryItem> get() = items
private val SalesHistoryUiState.todaySales: List<SalesHistoryItem>
    get() = items.filter { it is SaleRow && CompareUtil.startOfDay(it.sale.createdAt) == CompareUtil.startOfDay(System.currentTimeMillis()) }
private val SalesHistoryUiState.todayBills: String get() = todayCount.toString()
private fun SalesHistoryAdapter.updateList(rows: List<SalesHistoryItem>) = submitItems(rows, true)
