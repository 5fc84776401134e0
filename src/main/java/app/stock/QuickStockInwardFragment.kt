/*
 * Presents a bottom sheet that records a quick receipt of stock for one product, whose id arrives
 * in the fragment arguments. onViewCreated binds the views, then loads the product, its current
 * stock and the supplier list in a coroutine. A live summary stays in sync through the companion
 * updateSummary, which every quantity, cost and payment change calls. The fields product and
 * currentStock are filled by that load and read by both the summary and save; until the load
 * finishes, product stays null and a save tap returns without doing anything. Saving records a
 * purchase first, then writes the new stock level, shows a Snackbar and dismisses.
 */
package app.stock

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.repository.ProductRepository
import app.repository.PurchaseRepository
import app.activitytasks.HiltBottomSheetFragment

/**
 * Quick Stock Inward bottom sheet.
 */
@AndroidEntryPoint
class QuickStockInwardFragment : HiltBottomSheetFragment() {

    /**
     * Injected by Hilt; supplies the product lookup, its current stock and the stock update used
     * on save.
     */
    @Inject
    lateinit var stockRepository: ProductRepository

    /**
     * Injected by Hilt; supplies the supplier names for the dropdown and records the purchase on
     * save.
     */
    @Inject
    lateinit var purchaseRepository: PurchaseRepository

    /**
     * Null until the load coroutine finds the product; the save handler returns early while it is
     * null.
     */
    var product: ProductEntity? = null
    /**
     * Stock level read once at load time; both the summary and the saved new stock are this value
     * plus the entered quantity.
     */
    private var currentStock: Double = 0.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_quick_stock_inward, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Transparent sheet background, opened fully expanded.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            sheet.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            // With skipCollapsed set, the sheet goes from expanded straight to hidden rather than
            // resting in the collapsed state.
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or blank id closes the sheet at once, before any view is bound or any load
        // starts.
        val productId = arguments?.getString("arg_product_id") ?: ""
        if (productId.isBlank()) {
            dismiss()
            return
        }

        val stockImage     = view.findViewById<ImageView>(R.id.image_inward_product_photo)
        val stockProductName = view.findViewById<TextView>(R.id.text_inward_product_name)
        val currentStockText = view.findViewById<TextView>(R.id.text_inward_current_stock)
        val sellingPriceText = view.findViewById<TextView>(R.id.text_inward_selling_price)
        val quantityLayout   = view.findViewById<TextInputLayout>(R.id.layout_inward_quantity)
        val qtyInput         = view.findViewById<TextInputEditText>(R.id.input_inward_quantity)
        val minusButton      = view.findViewById<MaterialButton>(R.id.button_inward_qty_minus)
        val plusButton       = view.findViewById<MaterialButton>(R.id.button_inward_qty_plus)

        // Purchase Details collapsible elements
        val purchaseDetailsHeader = view.findViewById<View>(R.id.layout_purchase_details_header)
        val purchaseDetailsBody   = view.findViewById<View>(R.id.layout_purchase_details_body)
        val expandIcon            = view.findViewById<ImageView>(R.id.icon_purchase_details_expand)
        val unitCostLayout        = view.findViewById<TextInputLayout>(R.id.layout_inward_unit_cost)
        val unitCostInput         = view.findViewById<TextInputEditText>(R.id.input_inward_unit_cost)

        // Shows the currency symbol, trimmed and followed by exactly one space, ahead of the unit
        // cost field.
        unitCostLayout?.prefixText = CurrencyFormatter.currencySymbol().trim() + " "

        val totalText    = view.findViewById<TextView>(R.id.text_inward_purchase_total)
        val totalSubText = view.findViewById<TextView>(R.id.text_inward_purchase_total_subtext)
        val supplierInput = view.findViewById<AutoCompleteTextView>(R.id.input_inward_supplier)
        val invoiceInput  = view.findViewById<TextInputEditText>(R.id.input_inward_reference)

        // Summary
        val summaryAvailableText = view.findViewById<TextView>(R.id.text_inward_summary_previous)
        val summaryReceivedText  = view.findViewById<TextView>(R.id.text_inward_summary_received)
        val summaryAfterText     = view.findViewById<TextView>(R.id.text_inward_summary_new)
        val saveButton      = view.findViewById<MaterialButton>(R.id.button_inward_confirm)
        val closeButton     = view.findViewById<ImageButton>(R.id.button_close_quick_inward)
        
        val paymentToggle   = view.findViewById<MaterialButtonToggleGroup>(R.id.toggle_inward_payment)
        val upiButton       = view.findViewById<MaterialButton>(R.id.button_inward_mode_upi)
        val paymentFormat   = CurrencyFormatter.createProfile()
        // The UPI button takes the payment format's toggle label (UPI in India, the local
        // alternative elsewhere).
        upiButton.text      = paymentFormat.upiLabel
        val paidFromDrawerCheckbox = view
            .findViewById<com.google.android.material.checkbox.MaterialCheckBox>(R.id.check_inward_paid_from_drawer)

        closeButton.setOnClickListener { dismiss() }

        // Starts true, so the first header tap hides the body and turns the icon back to 0
        // degrees; each further tap flips both again.
        var isExpanded = true
        purchaseDetailsHeader.setOnClickListener {
            isExpanded = !isExpanded
            purchaseDetailsBody.visibility = if (isExpanded) View.VISIBLE else View.GONE
            expandIcon.rotation = if (isExpanded) 90f else 0f
        }

        // Local wrapper so every listener refreshes with one call; it reads the currentStock and
        // product fields at each call, so after the load it uses the loaded values.
        fun updateSummary() {
            updateSummary(
                qtyInput        = qtyInput,
                unitCostInput   = unitCostInput,
                currentStock    = currentStock,
                product         = product,
                previousText    = summaryAvailableText,
                receivedText    = summaryReceivedText,
                afterText       = summaryAfterText,
                totalText       = totalText,
                totalSubText    = totalSubText,
                saveButton      = saveButton,
                deductDrawerBox = paidFromDrawerCheckbox,
                paymentToggle   = paymentToggle
            )
        }

        // Changing the payment mode re-runs the summary, which shows the drawer checkbox only for
        // cash.
        paymentToggle.addOnButtonCheckedListener { _, _, _ -> updateSummary() }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { updateSummary() }
        }
        // One watcher serves both fields, so any edit to quantity or unit cost refreshes the
        // totals and the save button state.
        qtyInput.addTextChangedListener(textWatcher)
        unitCostInput.addTextChangedListener(textWatcher)

        minusButton.setOnClickListener {
            val value = qtyInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            val step = 1.0
            // Unparseable text counts as 0; for example "0.5" minus 1 gives -0.5, which is clamped
            // to 0 and written as "0".
            val next = maxOf(0.0, value - step)  // allow zero for preview; save button validates
            // Whole values are written without a decimal part: 3.0 becomes "3" while 2.5 stays
            // "2.5"; setText fires the watcher, so the summary refreshes.
            qtyInput.setText(if (next % 1.0 == 0.0) next.toLong().toString() else next.toString())
        }
        plusButton.setOnClickListener {
            val value = qtyInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            val step = 1.0
            val next = value + step
            qtyInput.setText(if (next % 1.0 == 0.0) next.toLong().toString() else next.toString())
        }

        // Preset buttons add their amount to the current quantity rather than replacing it, so 3
        // followed by the 10 button gives 13.
        view.findViewById<MaterialButton>(R.id.chip_qty_5)   ?.setOnClickListener { adjustQuantity(qtyInput, 5.0) }
        view.findViewById<MaterialButton>(R.id.chip_qty_10)  ?.setOnClickListener { adjustQuantity(qtyInput, 10.0) }
        view.findViewById<MaterialButton>(R.id.chip_qty_25)  ?.setOnClickListener { adjustQuantity(qtyInput, 25.0) }
        view.findViewById<MaterialButton>(R.id.chip_qty_50)  ?.setOnClickListener { adjustQuantity(qtyInput, 50.0) }
        view.findViewById<MaterialButton>(R.id.chip_qty_100) ?.setOnClickListener { adjustQuantity(qtyInput, 100.0) }

        // Runs in the view lifecycle scope so it stops if the view is destroyed; if no product is
        // found it returns, leaving product null so save does nothing.
        viewLifecycleOwner.lifecycleScope.launch {
            val p = stockRepository.getProduct(productId)
            if (p == null) return@launch

            product = p
            // currentStock is set before updateSummary runs below, so the first summary shows the
            // loaded stock rather than 0.
            val stock = p.stockQuantity
            currentStock = stock

            stockProductName.text = p.name
            // A null or blank unit falls back to "units" here, while the current-stock line below
            // replaces only a null unit.
            quantityLayout.suffixText = p.measurementUnit?.takeIf { it.isNotBlank() } ?: "units"
            val stockStr = if (stock % 1.0 == 0.0) stock.toLong().toString() else stock.toString()
            currentStockText.text = "$stockStr ${p.measurementUnit ?: "units"}"
            sellingPriceText.text = CurrencyFormatter.formatMoney(p.price)

            AppHelpers.loadProductImage(stockImage, p.imagePath, false)
            updateSummary()
            // Set after updateSummary, so save is enabled here whatever the quantity; a zero
            // quantity is still rejected in the click handler.
            saveButton.isEnabled = true

            // Supplier names only feed the autocomplete list; any text typed in the field is what
            // save uses.
            val suppliers = purchaseRepository.getAllSuppliers()
            supplierInput.setAdapter(
                ArrayAdapter(
                    requireContext(), android.R.layout.simple_dropdown_item_1line,
                    suppliers
                )
            )
        }

        saveButton.setOnClickListener {
            val qty = qtyInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            // An empty or unparseable cost becomes 0, so the purchase is still recorded with unit
            // cost 0.
            val unitCost = unitCostInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            
            // Zero, negative or unparseable quantity sets an error on the field and records
            // nothing.
            if (qty <= 0) {
                qtyInput.error = "Enter quantity"
                return@setOnClickListener
            }

            val inwardProduct = product ?: return@setOnClickListener

            // Disabled before the coroutine starts so a second tap cannot record the same purchase
            // twice while it runs.
            saveButton.isEnabled = false

            viewLifecycleOwner.lifecycleScope.launch {
                // A blank supplier or reference is passed as null rather than an empty string.
                val supplierName = supplierInput.text?.toString().orEmpty().trim().takeIf { s -> s.isNotBlank() }
                val reference = invoiceInput.text?.toString().orEmpty().trim().takeIf { s -> s.isNotBlank() }

                // Deduct from cash drawer only for cash payments with the box ticked
                val paidFromDrawer =
                    paidFromDrawerCheckbox.visibility == View.VISIBLE && paidFromDrawerCheckbox.isChecked

                // One step raises the stock, logs the movement and records the purchase and any
                // cash expense; it then reports the new stock and closes the sheet.
                run(productId, qty, unitCost, supplierName.orEmpty(), reference.orEmpty(), paidFromDrawerCheckbox, paymentToggle, saveButton)
            }
        }
    }

    companion object {

        /**
         * Shared by the preset buttons; parses the field as 0 when empty and writes whole results
         * without a decimal part.
         */
        @JvmStatic @JvmName("addAmount")
        fun adjustQuantity(qtyInput: TextInputEditText, delta: Double) {
            val value = qtyInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            val next = value + delta
            qtyInput.setText(if (next % 1.0 == 0.0) next.toLong().toString() else next.toString())
        }

        /**
         * Any checked id other than the three listed, including none checked, maps to CASH.
         */
        fun getSelectedPaymentMode(qtyInput: MaterialButtonToggleGroup): String {
            return when (qtyInput.checkedButtonId) {
                R.id.button_inward_mode_upi    -> "UPI"
                R.id.button_inward_mode_bank   -> "BANK"
                R.id.button_inward_mode_credit -> "CREDIT"
                else -> "CASH"
            }
        }

        /**
         * Recomputes every summary view from the current field contents and the passed stock,
         * keeping no state of its own.
         */
        fun updateSummary(
            qtyInput: TextInputEditText,
            unitCostInput: TextInputEditText,
            currentStock: Double,
            product: ProductEntity?,
            previousText: TextView,
            receivedText: TextView,
            afterText: TextView,
            totalText: TextView,
            totalSubText: TextView,
            saveButton: MaterialButton,
            deductDrawerBox: com.google.android.material.checkbox.MaterialCheckBox,
            paymentToggle: MaterialButtonToggleGroup
        ) {
            val qty = qtyInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            val unit = unitCostInput.text?.toString()?.toDoubleOrNull() ?: 0.0
            val unitLabel = product?.measurementUnit?.takeIf { it.isNotBlank() } ?: "units"
            // The preview adds the typed quantity to the loaded stock; 12 on hand with 5 typed
            // shows 12, +5 and 17.
            val afterStock = currentStock + qty

            val qtyStr = if (qty % 1.0 == 0.0) qty.toLong().toString() else qty.toString()
            val prevStr = if (currentStock % 1.0 == 0.0) currentStock.toLong().toString() else currentStock.toString()
            val afterStr = if (afterStock % 1.0 == 0.0) afterStock.toLong().toString() else afterStock.toString()

            previousText.text = "$prevStr $unitLabel"
            receivedText.text = "+$qtyStr $unitLabel"
            afterText.text    = "$afterStr $unitLabel"

            // Total is quantity times unit cost, for example 4 × 25.5 = 102.0, with either empty
            // field counting as 0.
            val totalCost = qty * unit
            totalText.text = CurrencyFormatter.formatMoney(totalCost)
            totalSubText.text = "${qtyStr} ${unitLabel} × ${CurrencyFormatter.formatMoney(unit)}"

            // Only a positive quantity enables save here.
            saveButton.isEnabled = qty > 0

            val paymentMode = getSelectedPaymentMode(paymentToggle)
            val isCashPayment = paymentMode == "CASH"
            // Save reads this visibility, so for non-cash modes the hidden box never deducts from
            // the drawer even if it was left ticked.
            deductDrawerBox.visibility = if (isCashPayment) View.VISIBLE else View.GONE
            // Rewritten on every refresh so the stated amount always matches the current total.
            deductDrawerBox.text = "Deduct ${CurrencyFormatter.formatMoney(totalCost)} from cash drawer and record purchase"
        }
    }
}
