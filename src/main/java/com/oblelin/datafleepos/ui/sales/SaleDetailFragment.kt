/*
 * Shows one sale in full and lets the user edit or act on it: mark it paid, refund, delete, share,
 * reprint, attach a customer or edit its note. onViewCreated looks up every view once, wires the
 * button handlers, asks the view model to load the sale with search(saleId), and then repaints all
 * views from each uiState emission while the view is at least STARTED. Every edit is a copy of the
 * loaded sale handed to performSaleAction, which runs it through the view model and then calls
 * search again. The screen changes only when that reload reaches the collector. Handlers read
 * uiState.value at click time and do nothing until a detail has loaded.
 */
package com.oblelin.datafleepos.ui.sales

import adapters.SaleItemsAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppUtils
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.common.TextColors
import app.pos.ui.PosSelectorAdapter
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import app.saledetail.SaleDetailCallback
import app.saledetail.SalesHistoryViewModel
import app.repository.RefundTender

@AndroidEntryPoint
class SaleDetailFragment : HiltFragment(R.layout.fragment_sale_detail) {

    /**
     * Scoped to this fragment, so each opened sale gets its own state. It supplies uiState, the
     * customer list and every sale action.
     */
    val viewModel: SalesHistoryViewModel by viewModels()

    /**
     * Created in onViewCreated with an empty list and refilled from the collector on each
     * emission.
     */
    lateinit var adapter: SaleItemsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "sale_id" argument becomes an empty string, and that string is still passed to
        // search and to the actions below.
        val saleId = requireArguments().getString("sale_id") ?: ""

        // Finds
        val orderNum = view.findViewById<TextView>(R.id.sale_detail_receipt_number)
        val statusTxt = view.findViewById<TextView>(R.id.sale_detail_status)
        val syncTxt = view.findViewById<TextView>(R.id.sale_detail_sync_status)
        val dateTxt = view.findViewById<TextView>(R.id.sale_detail_date)
        val subtotalTxt = view.findViewById<TextView>(R.id.sale_detail_subtotal)
        val taxTxt = view.findViewById<TextView>(R.id.sale_detail_tax)
        val totalTxt = view.findViewById<TextView>(R.id.sale_detail_total)
        val paymentTxt = view.findViewById<TextView>(R.id.sale_detail_payment_method)
        val heroPayment = view.findViewById<TextView>(R.id.sale_detail_payment_amount)
        val headerAmount = view.findViewById<TextView>(R.id.sale_detail_header_amount)
        val taxRow = view.findViewById<View>(R.id.sale_detail_tax_row)
        val discountRow = view.findViewById<View>(R.id.sale_detail_discount_row)
        val discountTxt = view.findViewById<TextView>(R.id.sale_detail_discount)
        val deliveryRow = view.findViewById<View>(R.id.sale_detail_delivery_row)
        val deliveryTxt = view.findViewById<TextView>(R.id.sale_detail_delivery)
        val packingRow = view.findViewById<View>(R.id.sale_detail_packing_row)
        val packingTxt = view.findViewById<TextView>(R.id.sale_detail_packing)
        val receivedRow = view.findViewById<View>(R.id.sale_detail_cash_received_row)
        val receivedTxt = view.findViewById<TextView>(R.id.sale_detail_cash_received)
        val changeRow = view.findViewById<View>(R.id.sale_detail_change_returned_row)
        val changeTxt = view.findViewById<TextView>(R.id.sale_detail_change_returned)
        val recycler = view.findViewById<RecyclerView>(R.id.sale_detail_items_recycler_view)
        val customer_layout_layout =
            view.findViewById<View>(R.id.layout_customer_empty)
        val customer_layout_populated =
            view.findViewById<View>(R.id.layout_customer_populated)
        val customerTxt = view.findViewById<TextView>(R.id.sale_detail_customer)
        val noteTxt = view.findViewById<TextView>(R.id.sale_detail_note)
        val addNoteBtn = view.findViewById<Button>(R.id.button_edit_note)
        val addCustomerBtn = view.findViewById<View>(R.id.button_add_customer_inline)
        val markPaidBtn = view.findViewById<Button>(R.id.button_mark_paid)
        val reprintBtn = view.findViewById<Button>(R.id.button_reprint_receipt)
        val refundBtn = view.findViewById<Button>(R.id.button_refund_sale)
        val shareBtn = view.findViewById<Button>(R.id.button_share_receipt)
        val deleteBtn = view.findViewById<Button>(R.id.button_delete_sale)

        // Starts empty so the list can attach at once; rows arrive later through updateItems in
        // the collector.
        adapter = SaleItemsAdapter(emptyList())
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        markPaidBtn.setOnClickListener {
            val state = viewModel.uiState.value
            // Before the sale has loaded, detail is null and the tap is ignored.
            val detail = state.detail ?: return@setOnClickListener
            AlertDialog.Builder(requireContext())
                .setTitle("Mark as Paid")
                .setItems(arrayOf("Cash", "UPI", "Card", "Credit")) { _, which ->
                    val (method, mode) = when (which) {
                        0 -> "CASH" to "CASH"
                        1 -> "UPI" to "UPI"
                        2 -> "CARD" to "CARD"
                        else -> "PAY_LATER" to "PAY_LATER"
                    }
                    // Only method and mode change. The reload that follows refreshes the status
                    // text and the Mark Paid button; a sale that could not be settled shows why.
                    performSaleAction(detail.sale.id) {
                        viewModel.markAsPaid(detail.sale, mode) { paid, message ->
                            if (!paid) context?.let { android.widget.Toast.makeText(it, message, android.widget.Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        reprintBtn.setOnClickListener {
            // The toast is shown straight after the call, whatever the printer outcome.
            findNavController().navigate(R.id.receiptPreviewFragment, androidx.core.os.bundleOf("sale_id" to saleId, "auto_print" to true, "from_register" to false))
            android.widget.Toast.makeText(
                requireContext(),
                "Receipt sent to printer",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }

        refundBtn.setOnClickListener {
            val state = viewModel.uiState.value
            val detail = state.detail ?: return@setOnClickListener
            android.app.AlertDialog.Builder(requireContext())
                .setTitle("Confirm Full Refund")
                .setMessage("Record a full refund of ₹${String.format("%.2f", detail.sale.totalAmount)}?")
                .setPositiveButton("Refund") { _, _ ->
                    performSaleAction(detail.sale.id) {
                        // The refund amount is always the whole totalAmount; no partial amount can
                        // be entered here.
                        viewModel.recordRefund(
                            detail.sale.id,
                            detail.sale.totalAmount
                        ) { SaleDetailCallback(this, detail.sale.id, 0)(it) }
                    }
                    // The toast appears as soon as the action is handed off, not after the refund
                    // has been stored.
                    android.widget.Toast.makeText(
                        requireContext(),
                        "Refund recorded",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        deleteBtn.setOnClickListener {
            val state = viewModel.uiState.value
            val detail = state.detail ?: return@setOnClickListener
            android.app.AlertDialog.Builder(requireContext())
                .setTitle("Confirm Delete")
                .setMessage("Delete this sale record? Stock levels will be reverted.")
                .setPositiveButton("Delete") { _, _ ->
                    performSaleAction(detail.sale.id) { viewModel.deleteSale(detail.sale.id, detail.items) }
                    android.widget.Toast.makeText(
                        requireContext(),
                        "Sale deleted",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    // Leaves the screen right after starting the delete, so this view never shows
                    // the deleted sale.
                    findNavController().navigateUp()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        shareBtn.setOnClickListener {
            val state = viewModel.uiState.value
            val detail = state.detail ?: return@setOnClickListener
            val sale = detail.sale
            val settings = state.settings
            // For a sale with one line of 2 units at 40.0, the text reads: store name, "Bill
            // #<orderId>", a dashed rule, "Item (x2) - ₹40.00", another rule, the total and the
            // payment method.
            val summary = buildString {
                // If no settings have loaded, the heading falls back to "Business".
                appendLine("${settings?.shopName ?: "Business"}")
                appendLine("Bill #${sale.receiptNumber}")
                appendLine("------------------")
                detail.items.forEach {
                    appendLine("${it.productName} (x${it.quantity}) - ₹${String.format("%.2f", it.lineTotal)}")
                }
                appendLine("------------------")
                appendLine("Total: ₹${String.format("%.2f", sale.totalAmount)}")
                appendLine("Paid via: ${sale.paymentMode}")
            }
            AppUtils.shareText(
                requireContext(),
                summary,
                "Bill #${sale.receiptNumber}"
            )
        }

        addCustomerBtn.setOnClickListener {
            // The picker lists viewModel.customers. The chosen customer then goes through
            // showCustomerDialog, which decides how that customer is attached.
            com.oblelin.pos.ui.dialogs.PremiumCustomerPickerDialog.show(
                requireContext(),
                viewModel.customers
            ) { customer ->
                showCustomerDialog(saleId, customer)
            }
        }

        addNoteBtn.setOnClickListener {
            val state = viewModel.uiState.value
            val detail = state.detail ?: return@setOnClickListener

            val input = android.widget.EditText(requireContext()).apply {
                // Prefills the current note, so saving without typing keeps it unchanged.
                setText(detail.sale.note)
            }

            val dialog = AlertDialog.Builder(requireContext())
                .setTitle("Add Note")
                .setView(input)
                .setPositiveButton("Save") { _, _ ->
                    performSaleAction(saleId) {
                        // The text is trimmed when Save runs. An all-space entry saves an empty
                        // note, and the collector then shows a placeholder instead.
                        val newNote = input.text.toString().trim()
                        // Marking it PENDING marks the edited sale as changed locally; the badge then
                        // reads "Unsynced".
                        val updated = detail.sale.copy(
                            note = newNote,
                            syncStatus = "PENDING"
                        )
                        viewModel.updateSale(updated)
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()

            // Style dialog buttons
            val buttonColor = requireContext().getColor(R.color.color_primary_dark)
            // getButton returns the buttons only after show() has built the dialog, so the styling
            // must come after show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(buttonColor)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(buttonColor)
        }

        // Trigger load
        viewModel.loadSale(saleId)

        // ── Shared observer: collect uiState once, populate all views ─────
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and resumes on return, repainting every view from the
            // latest state. All view references captured above stay valid for this view's
            // lifetime.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    val detail = state.detail ?: return@collect
                    val sale = detail.sale
                    val currency = state.currencySymbol

                    orderNum.text = "Order #${sale.receiptNumber}"
                    statusTxt.text = sale.paymentStatus

                    // The badge text, background and colour follow only the synced flag.
                    if (sale.syncStatus == "SYNCED") {
                        syncTxt.text = "Synced ✔️"
                        syncTxt.setBackgroundResource(R.drawable.bg_status_synced)
                        syncTxt.setTextColor(android.graphics.Color.parseColor("#2E7D32"))
                    } else {
                        syncTxt.text = "Unsynced ⏳"
                        syncTxt.setBackgroundResource(R.drawable.bg_status_background)
                        syncTxt.setTextColor(android.graphics.Color.parseColor("#E65100"))
                    }
                    // Formats the epoch-millis timestamp as abbreviated month, day, year and
                    // 12-hour time. Locale.US keeps English month names and AM/PM.
                    val sdf = SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US)
                    dateTxt.text = sdf.format(Date(sale.createdAt))
                    // Every amount is the currency symbol plus two decimals. For example, "₹" and
                    // 1234.5 give "₹1234.50".
                    subtotalTxt.text =
                        "$currency${String.format("%.2f", sale.subtotal)}"
                    taxTxt.text =
                        "$currency${String.format("%.2f", sale.taxAmount)}"
                    totalTxt.text =
                        "$currency${String.format("%.2f", sale.totalAmount)}"
                    paymentTxt.text = sale.paymentMode
                    headerAmount.text =
                        "$currency${String.format("%.2f", sale.totalAmount)}"

                    // An empty paymentMethod is shown as "Pay Later".
                    heroPayment.text = sale.paymentMode.ifEmpty { "Pay Later" }

                    // Payment accent colors
                    val amountPrimary =
                        TextColors.primaryTextColor
                    // CASH and CARD both get the same gray accent; any other method uses the
                    // primary amount colour. In every branch the tax row is made transparent and
                    // the tax text uses the primary colour.
                    when (sale.paymentMode) {
                        "CASH" -> {
                            val cashAccent = requireContext().getColor(R.color.box_gray_text)
                            heroPayment.setTextColor(cashAccent)
                            taxRow.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            taxTxt.setTextColor(amountPrimary)
                        }

                        "CARD" -> {
                            val cardAccent = requireContext().getColor(R.color.box_gray_text)
                            heroPayment.setTextColor(cardAccent)
                            taxRow.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            taxTxt.setTextColor(amountPrimary)
                        }

                        else -> {
                            heroPayment.setTextColor(amountPrimary)
                            taxRow.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            taxTxt.setTextColor(amountPrimary)
                        }
                    }

                    // Each optional row shows only for an amount above zero, so zero or negative
                    // values hide it. Its text is still written, so it is current if the row
                    // appears later.
                    updateVisibility(taxRow, sale.taxAmount > 0)
                    updateVisibility(
                        discountRow,
                        sale.discountAmount > 0
                    )
                    discountTxt.text =
                        "$currency${String.format("%.2f", sale.discountAmount)}"
                    updateVisibility(
                        deliveryRow,
                        sale.deliveryChargeAmount > 0
                    )
                    deliveryTxt.text =
                        "$currency${String.format("%.2f", sale.deliveryChargeAmount)}"
                    updateVisibility(
                        packingRow,
                        sale.packingChargeAmount > 0
                    )
                    packingTxt.text =
                        "$currency${String.format("%.2f", sale.packingChargeAmount)}"
                    updateVisibility(
                        receivedRow,
                        (sale.cashReceivedAmount ?: 0.0) > 0
                    )
                    receivedTxt.text =
                        "$currency${String.format("%.2f", (sale.cashReceivedAmount ?: 0.0))}"
                    updateVisibility(
                        changeRow,
                        (sale.changeReturnedAmount ?: 0.0) > 0
                    )
                    changeTxt.text =
                        "$currency${String.format("%.2f", (sale.changeReturnedAmount ?: 0.0))}"

                    // Swaps in the freshly loaded line items on every emission.
                    adapter.updateItems(detail.items)

                    // Customer layout
                    val customer =
                        state.customers.find { it.id == sale.customerId }
                    if (customer != null) {
                        customer_layout_layout.visibility = View.GONE
                        customer_layout_populated.visibility = View.VISIBLE
                        customerTxt.text = customer.name
                        customerTxt.isClickable = false
                        customerTxt.background = null
                        customerTxt.setTextColor(requireContext().getColor(R.color.box_gray_text))

                        // Tapping the shown name reopens the customer options for that same
                        // customer.
                        customerTxt.setOnClickListener {
                            showCustomerDialog(saleId, customer)
                        }
                    } else {
                        customer_layout_layout.visibility = View.VISIBLE
                        customer_layout_populated.visibility = View.GONE
                        // Placeholder state: a centred white label on the tag background that
                        // opens the picker when tapped.
                        customerTxt.text = "customer name"
                        customerTxt.isClickable = true
                        customerTxt.setBackgroundResource(R.drawable.bg_customer_tag)
                        customerTxt.setTextColor(android.graphics.Color.WHITE)
                        customerTxt.textAlignment = View.TEXT_ALIGNMENT_CENTER

                        customerTxt.setOnClickListener {
                            com.oblelin.pos.ui.dialogs.PremiumCustomerPickerDialog.show(
                                requireContext(),
                                viewModel.customers
                            ) { selectedCustomer ->
                                showCustomerDialog(
                                    saleId,
                                    selectedCustomer
                                )
                            }
                        }
                    }

                    // A saved note wins. Otherwise unpaid or pay-later sales prompt "Write
                    // details" and all others "Add note...". Both placeholders share the same
                    // white-on-tag styling.
                    if (!sale.note.isNullOrEmpty()) {
                        noteTxt.text = sale.note
                    } else if (sale.paymentMode.uppercase() == "PAY_LATER" || sale.paymentStatus == "UNPAID") {
                        noteTxt.text = "Write details"
                        noteTxt.setTextColor(android.graphics.Color.WHITE)
                        noteTxt.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        noteTxt.setBackgroundResource(R.drawable.bg_customer_tag)
                    } else {
                        noteTxt.text = "Add note..."
                        noteTxt.setTextColor(android.graphics.Color.WHITE)
                        noteTxt.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        noteTxt.setBackgroundResource(R.drawable.bg_customer_tag)
                    }

                    // Refund and delete are shown for every loaded sale, whatever its status.
                    refundBtn.visibility = View.VISIBLE
                    deleteBtn.visibility = View.VISIBLE

                    // ── Action button visibility ────────────────────────────
                    val voided = sale.paymentStatus == "REFUNDED"
                            || sale.paymentStatus == "CANCELLED"
                            || sale.status == "REJECTED"
                    // Visible only for sales that are not voided and are unpaid. For example,
                    // status "UNPAID" with mode "CASH" shows the button, but the same sale after a
                    // refund does not. A sale converted to credit has mode "CREDIT", so it shows
                    // the button only while its status is "UNPAID".
                    markPaidBtn.visibility = if (
                        !voided &&
                        (sale.paymentMode == "PAY_LATER" || sale.paymentStatus == "UNPAID")
                    ) View.VISIBLE else View.GONE

                    // ── Text labels ─────────────────────────────────────────
                    markPaidBtn.text = "Mark Paid"
                    refundBtn.text = "Refund / Return Goods"
                }
            }
        }
    }

    /**
     * Offers a context-dependent list of actions for attaching the given customer. Pay-later is
     * checked first, so a pay-later sale that is also refunded gets the rename option. Terminal
     * sales get only "attach", and all others get "attach" or "convert to credit". The chosen row
     * index is read against the same flags, which are computed once when the dialog opens.
     */
    fun showCustomerDialog(saleId: String, customer: CustomerEntity) {
        val state = viewModel.uiState.value
        val detail = state.detail ?: return
        val sale = detail.sale

        val isPayLater = sale.paymentMode == "PAY_LATER"
        val isTerminal =
            sale.paymentStatus == "REFUNDED" || sale.paymentStatus == "CANCELLED" || sale.status == "REJECTED"

        val options = when {
            isPayLater -> arrayOf("Update Customer Name (${customer.name})")
            isTerminal -> arrayOf("Attach Customer to Invoice")
            else -> arrayOf("Attach Customer to Invoice", "Convert to Credit Sale")
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Customer: ${customer.name}")
            .setItems(options) { _, which ->
                val current = viewModel.uiState.value.detail?.sale ?: return@setItems
                when {
                    isPayLater -> {
                        // For pay-later sales only customerId changes; the other branches attach
                        // the customer through the repository (the second option converts to credit).
                        val updated =
                            current.copy(customerId = customer.id)
                        performSaleAction(saleId) { viewModel.updateSale(updated) }
                    }

                    isTerminal -> {
                        if (which == 0) {
                            performSaleAction(saleId) { viewModel.updateSaleCustomer(saleId, customer.id, false) { _, _ -> } }
                        }
                    }

                    else -> {
                        if (which == 0) {
                            performSaleAction(saleId) { viewModel.updateSaleCustomer(saleId, customer.id, false) { _, _ -> } }
                        } else {
                            // Converting sets method to "PAY_LATER" but mode to "CREDIT", and
                            // links the customer in the same update.
                            performSaleAction(saleId) { viewModel.updateSaleCustomer(saleId, customer.id, true) { _, _ -> } }
                        }
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
            .also { TextColors.applyDialogColors(it) }
    }

    /** Refunds the sale through [tender] (the one picked when the refund asked for it, DialogClickListener3 kind 3; null: the sale's own tenders). */
    fun submitRefund(saleId: String, tender: RefundTender?) =
        performSaleAction(saleId) { viewModel.recordRefund(saleId, tender) { SaleDetailCallback(this, saleId, 0)(it) } }

    // Runs the action in the view model's scope, then reloads the sale
    fun performSaleAction(saleId: String, action: () -> Unit) {
        // The trailing lambda runs search(saleId) after the action, and that reload is what
        // repaints the screen through the uiState collector.
        viewModel.runSaleAction(saleId, action) {
            viewModel.loadSale(saleId)
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows take no space in the layout.
     */
    private fun updateVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        // Filters customers by name or phone and toggles the list and empty views
        @JvmStatic
        fun filterCustomers(
            customers: List<CustomerEntity>,
            adapter: PosSelectorAdapter,
            recyclerView: RecyclerView,
            emptyView: TextView,
            query: String
        ) {
            // Trimming first means "  98 " matches as "98", and a query of only spaces is treated
            // as no query.
            val trimmed = query.trim()
            var filtered = customers
            if (!trimmed.isBlank()) {
                // A match is a case-insensitive substring of either the name or the phone. For
                // example, "ram" matches "Ramesh" and "Sriram".
                filtered = customers.filter {
                    it.name.contains(trimmed, ignoreCase = true) ||
                        it.phone.contains(trimmed, ignoreCase = true)
                }
            }
            // The adapter always receives the result, even when it is empty.
            adapter.submitList(filtered)
            // Exactly one of the list and the empty view is visible at a time. An empty customers
            // list with a blank query shows the empty view.
            recyclerView.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
            emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
