/*
 * Shows one account's ledger: the header, balances, due-since line and transaction list, all
 * driven by CustomerDetailViewModel flows collected for the view's lifetime. Each emission of the
 * selected customer updates the text fields. It also starts currency-code collectors from
 * SettingsRepository that format the credit, paid and due figures and the status badge. Header
 * taps open the add/edit screen with the current values, the reminder button goes through
 * DuesRecoveryRepository, and the transaction stream feeds TransactionAdapter.
 */
package com.oblelin.datafleepos.ui.customers

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import app.customers.LedgerActionListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import app.customers.CustomerDetailViewModel
import app.customers.CustomerLedgerViewModel
import customers.TransactionAdapter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.repository.DuesRecoveryRepository
import app.repository.SettingsRepository

@AndroidEntryPoint
class CustomerDetailFragment : HiltFragment(R.layout.fragment_customer_detail) {

    @Inject lateinit var repository: SettingsRepository
    @Inject lateinit var secondaryRepository: DuesRecoveryRepository
    val viewModel: CustomerDetailViewModel by viewModels()
    val transactionAdapter = TransactionAdapter(0)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnBack: View = view.findViewById(R.id.button_back)
        
        val tvNameHeader: TextView = view.findViewById(R.id.customer_name_header)
        val tvInitial: TextView = view.findViewById(R.id.customer_initial)
        val tvName: TextView = view.findViewById(R.id.customer_name)
        val tvPhone: TextView = view.findViewById(R.id.customer_phone)
        val tvTotalDue: TextView = view.findViewById(R.id.customer_total_due)
        val tvStatus: TextView = view.findViewById(R.id.customer_status)
        val rvTransactions: RecyclerView = view.findViewById(R.id.recycler_transactions)
        
        val tvTotalCredit: TextView = view.findViewById(R.id.customer_total_credit_stats)
        val tvTotalPaid: TextView = view.findViewById(R.id.customer_total_paid_stats)
        val tvCurrentDue: TextView = view.findViewById(R.id.customer_current_due_stats)
        val tvDueSince: TextView? = view.findViewById(R.id.customer_due_since)
        val dueSinceContainer: View? = view.findViewById(R.id.customer_due_since_container)
        
        val btnReceive: View = view.findViewById(R.id.button_receive_payment)
        val btnReminder: View = view.findViewById(R.id.button_send_reminder)
        val btnExport: View = view.findViewById(R.id.button_export)

        rvTransactions.layoutManager = LinearLayoutManager(requireContext())
        rvTransactions.adapter = transactionAdapter
        // The list does not start nested scrolls of its own, leaving scrolling to the parent
        // container.
        rvTransactions.isNestedScrollingEnabled = false

        btnBack.setOnClickListener { findNavController().popBackStack() }
        
        // mutate gives this screen its own drawable state, so the tint below does not change the
        // same icon elsewhere.
        val pencilIcon = ContextCompat.getDrawable(requireContext(), android.R.drawable.ic_menu_edit)?.mutate()
        pencilIcon?.let {
            // This is 18 dp in pixels: at density 2.0 it is 36, and toInt truncates the result for
            // fractional densities.
            val px = (18 * resources.displayMetrics.density).toInt()
            it.setBounds(0, 0, px, px)
            it.setTint(tvNameHeader.currentTextColor)
        }
        // The relative variant puts the icon on the end side, so it follows right-to-left layouts;
        // it relies on the bounds set above.
        tvNameHeader.setCompoundDrawablesRelative(null, null, pencilIcon, null)
        tvNameHeader.compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()

        tvNameHeader.setOnClickListener {
            // Does nothing until a customer has been loaded. The edit screen receives the id,
            // name, phone, type and terms so it can prefill its fields.
            val current = viewModel.selectedCustomer.value ?: return@setOnClickListener
            val action = CustomerDetailFragmentDirections.actionCustomerDetailToAddCustomer(
                customerId = current.customerId,
                name = current.name,
                phone = current.phone,
                type = current.type,
                paymentTerms = current.paymentTerms
            )
            findNavController().navigate(action)
        }
        btnReceive.setOnClickListener {
            LedgerActionListener(this, 2).onClick(it)
        }
        btnReminder.setOnClickListener {
            val customer = viewModel.selectedCustomer.value ?: return@setOnClickListener
            // Reminders need a phone number; a blank one stops here with a short toast.
            if (customer.phone.isBlank()) {
                Toast.makeText(requireContext(), "No phone number available", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Runs in the fragment's lifecycleScope, not the view's, so it is cancelled only when
            // the fragment itself is destroyed.
            lifecycleScope.launch {
                secondaryRepository.sendReminder(customer)
            }
        }
        btnExport.setOnClickListener {
            val currentDue = viewModel.selectedCustomer.value?.currentDue ?: return@setOnClickListener
            // A negative due yields "+": currentDue -250.0 shows "+", while 250.0 or 0.0 shows
            // "-".
            val sign = if (currentDue < 0) "+" else "-"
            Toast.makeText(requireContext(), "$sign Export Statement Functionality", Toast.LENGTH_SHORT).show()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The customer and transaction collectors run side by side as children of the
            // view-scoped coroutine.
            launch {
                // collectLatest abandons the block for an older customer when a newer one arrives;
                // null emissions leave the previous values on screen.
                viewModel.selectedCustomer.collectLatest { customer ->
                    if (customer == null) return@collectLatest
                    
                    tvNameHeader.text = customer.name
                    // Uses the first character uppercased, or "?" when the name is empty.
                    tvInitial.text = customer.name.firstOrNull()?.uppercase() ?: "?"
                    tvName.text = customer.name
                    tvPhone.text = customer.phone.ifBlank { "No Phone" }
                    
                    // Shown as an absolute amount; whether money is owed or owing is conveyed by
                    // the status badge, which gets the signed value.
                    tvTotalDue.text = CurrencyUtils.formatCurrency(Math.abs(customer.currentDue), requireContext())
                    
                    // Stylize status transition
                    CoroutineScope(currentCoroutineContext()).launch {
                        // Re-applies the badge whenever the currency code changes, using the
                        // balance captured for this customer.
                        repository.getCurrencyCode().collect { code ->
                            tvStatus.applyProfessionalDueStatusBadge(customer.currentDue, code)
                        }
                    }
                    
                    // Update Financial Stats
                    val posTerms = (customer.paymentTerms ?: "").uppercase().replace(" ", "_")
                    // Type and terms are compared after uppercasing and turning spaces into
                    // underscores. For example, terms "sales on credit" become "SALES_ON_CREDIT",
                    // and null terms become "".
                    val isLandlordAccount = customer.type.uppercase().replace(" ", "_") == "LANDLORD"
                    // Supplier status is decided by payment terms only, not by type.
                    val isSupplier = posTerms.contains("SALES_ON_FAVOUR") || posTerms.contains("SUPPLIER_TO_US")
                    val customerType = customer.type.uppercase().replace(" ", "_")
                    
                    CoroutineScope(currentCoroutineContext()).launch {
                        // Amounts are formatted as absolute values in the current currency code;
                        // the direction label is appended afterwards.
                        repository.getCurrencyCode().collect { code ->
                            tvTotalCredit.text = CurrencyUtils.formatCurrency(abs(customer.totalCreditGiven), code)
                            tvTotalPaid.text = CurrencyUtils.formatCurrency(abs(customer.totalPaid), code)
                            tvCurrentDue.text = CurrencyUtils.formatCurrency(abs(customer.currentDue), code)
                            
                            // Worked case: type "Customer" with null terms gives posTerms "" and
                            // isSupplier false, and "CUSTOMER" contains "CUST", so the label gains
                            // "(Given to)". Strict terms win even when supplier terms also match,
                            // because this branch is tested first. If neither matches, the plain
                            // amount is left.
                            val isStrictCustomer = posTerms.contains("SALES_ON_CREDIT") || posTerms.contains("CUSTOMER_TO_US") || (!isSupplier && customerType.contains("CUST"))
                            if (isStrictCustomer) {
                                tvTotalCredit.text = "${tvTotalCredit.text}\n(Given to)"
                            } else if (isSupplier) {
                                tvTotalCredit.text = "${tvTotalCredit.text}\n(Received from)"
                            }
                        }
                    }

                    // Due Since Mapping
                    val isExpanded = tvStatus.tag == CustomerLedgerViewModel.STATUS_EXPANDED
                    // The due-since row shows only for non-landlord accounts with a dueSince date,
                    // a nonzero balance and a status view tagged STATUS_EXPANDED at the moment
                    // this runs. Otherwise the row is set to GONE.
                    if (!isLandlordAccount && customer.dueSince != null && customer.currentDue != 0.0 && isExpanded) {
                        // tvDueSince and its container are optional in the layout, so each access
                        // is null-safe.
                        tvDueSince?.text = UiDateFormatter.formatElegantDate(customer.dueSince, "")
                        (dueSinceContainer as? LinearLayout)?.layoutTransition = LayoutTransition().apply {
                            enableTransitionType(LayoutTransition.CHANGING)
                        }
                        // The CHANGING transition set just before animates the container as its
                        // contents resize.
                        dueSinceContainer?.visibility = View.VISIBLE
                    } else {
                        dueSinceContainer?.visibility = View.GONE
                    }
                }
            }

            launch {
                // Each new transaction list replaces the adapter's contents through submitList.
                viewModel.transactions.collectLatest { wrappers ->
                    transactionAdapter.submitList(wrappers)
                }
            }
        }
    }

    override fun onDestroyView() {
        view?.findViewById<RecyclerView>(R.id.recycler_transactions)?.adapter = null
        super.onDestroyView()
    }
}
