/*
 * Lists ledger accounts with a summary card, search, type filter chips and pull-to-refresh, all
 * backed by an activity-scoped CustomerLedgerViewModel. User input only calls into the view model.
 * While the view is STARTED, three collectors push results back: a combined totals stream that
 * rewrites the card's labels, visibility and grid columns per filter; the filtered list for the
 * adapter and empty state; and operationState for error toasts. During the customers phase of an
 * onboarding walkthrough, a SpotlightTourView overlay is attached after a delay and torn down in
 * onDestroyView.
 */
package com.oblelin.datafleepos.ui.customers

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import com.google.android.material.chip.ChipGroup
import app.customers.CustomerLedgerViewModel
import app.customers.CustomersAdapter
import app.customers.LedgerOperationState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.spotlight.SpotlightTourView
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus

@AndroidEntryPoint
class CustomersFragment : HiltFragment(R.layout.fragment_customers) {

    /**
     * Scoped to the activity, so the same instance and its state survive navigation between this
     * and other fragments of the activity.
     */
    val viewModel: CustomerLedgerViewModel by activityViewModels()
    private var loadingView: SpotlightTourView? = null
    @Inject lateinit var onboardingPreferences: OnboardingTourPrefs
    /**
     * Built with the fragment rather than the view; its callbacks resolve findNavController only
     * when clicked.
     */
    val customerAdapter = CustomersAdapter(
        onCustomerClick = { customer ->
            findNavController().navigate(
                CustomersFragmentDirections.actionCustomersToCustomerLedger(customer.customerId)
            )
        },
        onCustomerLongClick = { customer -> viewModel.toggleCustomerSelection(customer.customerId) },
        onRecordPayment = { customer ->
            lifecycleScope.launch {
                // selectCustomer runs before the navigate call, so the shared view model already
                // holds the customer when the record-payment screen opens.
                viewModel.selectCustomer(customer)
                findNavController().navigate(CustomersFragmentDirections.actionCustomersToCustomerLedger(customer.customerId))
            }
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.customers_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Fixed size tells RecyclerView that content changes never resize the list itself, which
        // avoids full relayouts on updates.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = customerAdapter

        val emptyView: TextView = view.findViewById(R.id.customers_empty)
        val buttonAddCustomer: View = view.findViewById(R.id.button_add_customer)
        val summaryCard: View = view.findViewById(R.id.khata_summary_card)

        val tvTotalUnpaidOrCredit: TextView = view.findViewById(R.id.khata_total_due_amount)
        val tvCustomerCount: TextView = view.findViewById(R.id.khata_customer_count_label)
        val tvToReceiveOrOverdue: TextView = view.findViewById(R.id.khata_overdue_amount)
        val tvToSend: TextView = view.findViewById(R.id.khata_to_receive_amount)
        val filterChipGroup: ChipGroup = view.findViewById(R.id.khata_filter_chip_group)

        val swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? =
            view.findViewById(R.id.customers_swipe_refresh)

        swipeRefreshLayout?.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.color_primary))
        // Saving is off, so the spinner's refreshing state is not restored after recreation.
        swipeRefreshLayout?.isSaveEnabled = false
        swipeRefreshLayout?.setOnRefreshListener {
            viewModel.refreshCustomers()
            // The spinner is cleared after a fixed 800 ms, regardless of when refreshCustomers
            // finishes.
            swipeRefreshLayout.postDelayed({ swipeRefreshLayout.isRefreshing = false }, 800)
        }

        buttonAddCustomer.setOnClickListener {
            val actions = arrayOf("Add Customer", "Add Landlord", "Add Supplier")
            
            android.app.AlertDialog.Builder(requireContext())
                .setTitle("Add New Account")
                .setItems(actions) { _, which ->
                    val type = when (which) {
                        // The dialog row index maps to the account type passed to the add screen:
                        // 0 is customer, 1 landlord and 2 supplier, and anything else falls back
                        // to CUSTOMER.
                        0 -> "CUSTOMER"
                        1 -> "LANDLORD"
                        2 -> "SUPPLIER"
                        else -> "CUSTOMER"
                    }
                    val action = CustomersFragmentDirections.actionCustomersToAddCustomer(type = type)
                    findNavController().navigate(action)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        val searchInput: android.widget.EditText = view.findViewById(R.id.input_customer_search)
        searchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the full current text; a null sequence is sent as an empty
                // query.
                viewModel.searchCustomers(s?.toString() ?: "")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        // Only the first checked chip counts; no selection or an unknown chip selects FILTER_ALL.
        filterChipGroup.setOnCheckedStateChangeListener { _, checkedIds ->
            val type = when (checkedIds.firstOrNull()) {
                R.id.filter_sales_on_credit -> "CUSTOMER"
                R.id.filter_purchases -> "SUPPLIER"
                R.id.filter_expenses -> "LANDLORD"
                else -> CustomerLedgerViewModel.FILTER_ALL
            }
            viewModel.setFilterType(type)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the fragment drops below STARTED and relaunched when
            // it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // combine with six flows yields an Array<Any?>, so each entry is cast by
                    // position: 1 is totalDue, 2 totalUnpaid, 3 totalCredit, 4 the filter and 5
                    // collapseAll. Any emission re-runs the whole card update.
                    combine(
                        viewModel.customersWithRecentDues,
                        viewModel.totalDue,
                        viewModel.totalUnpaid,
                        viewModel.totalCredit,
                        viewModel.currentFilter,
                        viewModel.collapseAll
                    ) { array ->
                        val totalCust = array[1] as Double
                        val totalSup = array[2] as Double
                        val totalExp = array[3] as Double
                        val filter = array[4] as String
                        val collapseAll = array[5] as Boolean
                        
                        // The first value is totalDue plus totalCredit, for example 1200.0 + 300.0
                        // = 1500.0. The second is totalUnpaid, and the filter and collapse flag
                        // ride together in a Pair.
                        Triple(totalCust + totalExp, totalSup, Pair(filter, collapseAll))
                    }.collectLatest { (custExp, unpaid, filterData) ->
                        val currentFilter = if (filterData is Pair<*, *>) filterData.first as String else "ALL"
                        val collapseAll = if (filterData is Pair<*, *>) filterData.second as Boolean else false
                        
                        // SHOW/HIDE PURCHASES
                        val showPurchases = (currentFilter == "SUPPLIER" || (currentFilter == "ALL" && !collapseAll))
                        tvToSend.visibility = if (showPurchases) View.VISIBLE else View.GONE
                        tvCustomerCount.visibility = if (showPurchases) View.VISIBLE else View.GONE
                        (tvCustomerCount.parent as? View)?.visibility = View.VISIBLE
                        
                        // SHOW/HIDE OVERDUE (Customers)
                        // Shown in CUSTOMER, SUPPLIER and ALL modes, where this view carries the main amount
                        val showOverdue = (currentFilter == "CUSTOMER" || currentFilter == "SUPPLIER" || currentFilter == "ALL")
                        tvToReceiveOrOverdue.visibility = if (showOverdue) View.VISIBLE else View.GONE

                        // SUPPLIER and collapsed ALL show the negated unpaid total, so totalUnpaid
                        // 400.0 is formatted from -400.0. CUSTOMER, LANDLORD and expanded ALL show
                        // the combined due plus credit with the customer count. The count texts
                        // come from view model constants.
                        if (currentFilter == "SUPPLIER" || (currentFilter == "ALL" && collapseAll)) {
                            tvToReceiveOrOverdue.text = CurrencyUtils.formatCurrency(-unpaid, requireContext())
                            // Always update title and count for the main display in these modes
                            tvCustomerCount.text = "${viewModel.supplierCountConst} ACCOUNTS"
                            tvTotalUnpaidOrCredit.text = "TOTAL PURCHASES"
                        } else if (currentFilter == "CUSTOMER" || currentFilter == "LANDLORD" || (currentFilter == "ALL" && !collapseAll)) {
                            tvToReceiveOrOverdue.text = CurrencyUtils.formatCurrency(custExp, requireContext())
                            // Main Header should show COUNT even in dual mode
                            tvCustomerCount.text = "${viewModel.customerCountConst} ACCOUNTS"
                            tvTotalUnpaidOrCredit.text = "TOTAL OVERDUE"
                        }

                        // ADAPATIVE LABELS for accounts column
                        val labelSales = view.findViewById<View>(R.id.khata_to_receive_label)
                        val labelCust = view.findViewById<View>(R.id.khata_overdue_label)
                        
                        // Labels change only in these filters; SUPPLIER and collapsed ALL keep
                        // whatever text the labels already had.
                        if (currentFilter == "CUSTOMER" || currentFilter == "LANDLORD") {
                            (labelSales as? android.widget.TextView)?.text = "TO PAY"
                            (labelCust as? android.widget.TextView)?.text = "RECEIVABLE"
                        } else if (currentFilter == "ALL" && !collapseAll) {
                            // In dual mode (expanded via toggle), use dual labels
                            (labelSales as? android.widget.TextView)?.text = "TO PAY"
                            (labelCust as? android.widget.TextView)?.text = "RECEIVABLE"
                        }

                        // Labels and Containers
                        val labelCount = view.findViewById<View>(R.id.khata_customer_count_label)
                        val labelOverdue = view.findViewById<View>(R.id.khata_overdue_label)
                        // Every emission first makes all labels and containers visible, and the
                        // when below then hides views per filter. So switching filters never
                        // leaves a view hidden by an earlier pass.
                        labelSales.visibility = View.VISIBLE
                        labelCount.visibility = View.VISIBLE
                        labelOverdue.visibility = View.VISIBLE
                        
                        val salesContainer = tvToReceiveOrOverdue.parent as? View
                        val customerContainer = labelCount.parent as? View
                        val overdueContainer = labelOverdue.parent as? View
                        
                        salesContainer?.visibility = View.VISIBLE
                        customerContainer?.visibility = View.VISIBLE
                        overdueContainer?.visibility = View.VISIBLE
                        
                        val supplierHeaderContainer = view.findViewById<View>(R.id.supplier_header_container)
                        // The column count follows the filter: SUPPLIER collapses the grid to one
                        // column and every other filter uses two. The supplier header shows only
                        // for SUPPLIER and collapsed ALL. The cast assumes the amount view sits
                        // directly in a GridLayout.
                        when {
                            currentFilter == "SUPPLIER" -> {
                                labelOverdue.visibility = View.GONE
                                labelCount.visibility = View.GONE
                                (tvToReceiveOrOverdue.parent as androidx.gridlayout.widget.GridLayout).columnCount = 1
                                supplierHeaderContainer?.visibility = View.VISIBLE
                            }
                            currentFilter == "ALL" && collapseAll -> {
                                labelOverdue.visibility = View.GONE
                                (tvToReceiveOrOverdue.parent as androidx.gridlayout.widget.GridLayout).columnCount = 2
                                supplierHeaderContainer?.visibility = View.VISIBLE
                            }
                            else -> {
                                (tvToReceiveOrOverdue.parent as androidx.gridlayout.widget.GridLayout).columnCount = 2
                                supplierHeaderContainer?.visibility = View.GONE
                            }
                        }
                    }
                }

                launch {
                    viewModel.filteredCustomers.collectLatest { list ->
                        customerAdapter.submitList(list)
                        // The empty message and the list swap visibility; an empty list shows only
                        // the message.
                        val isEmpty = list.isEmpty()
                        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    }
                }

                launch {
                    // Errors show a toast and clear the state; Success is cleared without any
                    // message here.
                    viewModel.operationState.collect { state ->
                        if (state is LedgerOperationState.Error) {
                            Toast.makeText(requireContext(), "Operation failed", Toast.LENGTH_LONG).show()
                            viewModel.resetOperationState()
                        }
                        if (state is LedgerOperationState.Success) {
                            viewModel.resetOperationState()
                        }
                    }
                }
            }
        }
        
        // Auto-Start Walkthrough for Customers Phase
        if (onboardingPreferences.isWalkthroughActive() && 
            onboardingPreferences.getCurrentPhase() == SetupStatus.MANAGE_CUSTOMERS) {
            
            // The tour starts 600 ms after view creation, and only while the walkthrough is active
            // and on the MANAGE_CUSTOMERS phase.
            view.postDelayed({
                if (this.view !== view) return@postDelayed
                // Create a full-screen tour overlay if not already present
                if (loadingView?.parent == null) {
                    // A new overlay is attached to the root only when none is held or the held one
                    // has no parent. The cast assumes the fragment's root view is a ViewGroup.
                    val tour = SpotlightTourView(requireContext())
                    loadingView = tour
                    val root = view as android.view.ViewGroup
                    root.addView(tour)
                }
                
                // The tour highlights the header, the summary card and the add button, and is
                // handed the preference store.
                loadingView?.startCustomersPhase(
                    view.findViewById(R.id.customers_header_container),
                    view.findViewById(R.id.khata_summary_card),
                    view.findViewById(R.id.button_add_customer),
                    onboardingPreferences
                )
            }, 600)
        }
    }

    override fun onDestroyView() {
        // The overlay is detached and ended with false before the reference is dropped, so a later
        // view starts without it.
        loadingView?.let { tour ->
            (tour.parent as? android.view.ViewGroup)?.removeView(tour)
            tour.endTour(false)
        }
        loadingView = null
        
        // The adapter belongs to the fragment, so the recycler's reference to it is cleared before
        // the view goes away.
        view?.findViewById<RecyclerView>(R.id.customers_recycler_view)?.adapter = null
        super.onDestroyView()
    }
}
