/*
 * Runs a purchase entry screen where the user picks a supplier, invoice and date, builds a list of
 * product lines with quantity and cost, and saves the purchase. Hilt wiring at the top supplies a
 * wrapped context and injects purchaseStore once on attach, and the view model is built through
 * the Hilt-aware factory. Every user edit is pushed straight into PurchaseEntryViewModel, and one
 * collector on its state writes values back into the views, guarding the writes that would
 * otherwise re-fire listeners. Leaving the screen always goes through confirmDiscard, which asks
 * for confirmation only when there is unsaved input.
 */
package com.oblelin.datafleepos.ui.purchase

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.UnsafeCasts

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.launch

import app.pos.ui.formatDecimal

import app.activitytasks.FragmentComponentImpl

import app.stock.PurchaseLineAdapter

import purchase.ProductSuggestionAdapter
import purchase.PurchaseEntryEntryPoint as PurchaseEntryFragmentInjector
import purchase.PurchaseEntryViewModel
import purchase.ToggleChangeListener

import app.currency.CurrencyFormatter

import app.scan.ScanBuffer as PurchaseStore

@AndroidEntryPoint
class PurchaseEntryFragment : Fragment(), GeneratedComponentManagerHolder {

    // Hilt component wiring for this fragment.
    private var componentContext: ContextWrapper? = null
    /**
     * Set once, together with componentContext, from the host context; when true, getContext keeps
     * returning the wrapper even after the fragment has lost its host context.
     */
    private var disableGetContextFix = false
    /**
     * Volatile so that the unlocked null check in componentManager sees a manager fully built by
     * another thread.
     */
    @Volatile
    private var fragmentComponentManager: FragmentComponentManager? = null
    private val componentManagerLock = Any()
    /**
     * Guards inject so that the field assignment runs at most once per fragment instance.
     */
    private var injected = false

    /**
     * Assigned in inject during onAttach, so reading it before the fragment is attached throws the
     * lateinit error.
     */
    lateinit var purchaseStore: PurchaseStore
        private set

    /**
     * Resolved lazily on first use through the defaultViewModelProviderFactory override below, so
     * the view model gets its dependencies from Hilt.
     */
    val viewModel by viewModels<PurchaseEntryViewModel>()

    /**
     * Last supplier list given to the dropdown; compared with each new state so the adapter is
     * rebuilt only when the list really changes.
     */
    private var supplierNames: List<String> = emptyList()

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Returns null while the fragment has no host context, unless the flag says the old behaviour
     * is kept; otherwise returns the Hilt context wrapper, creating it on first call.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        initializeComponentContext()
        return componentContext
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Double-checked locking: the common path reads the volatile field without locking, and only
     * the first caller or callers racing with it enter the lock, where the second null check stops
     * a second manager being built.
     */
    override fun componentManager(): FragmentComponentManager {
        if (fragmentComponentManager == null) {
            synchronized(componentManagerLock) {
                if (fragmentComponentManager == null) {
                    fragmentComponentManager = FragmentComponentManager(this)
                }
            }
        }
        return fragmentComponentManager!!
    }

    /**
     * Builds the wrapper only once, so later calls, including those from getContext, reuse the
     * same wrapper and the flag read alongside it.
     */
    private fun initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * The flag is set before the lookup, so a second onAttach call cannot inject again even though
     * both overloads below call this method.
     */
    private fun inject() {
        if (!injected) {
            injected = true
            // The store is taken from the singleton component, so every fragment instance gets the
            // instance that provider hands out.
            val injector = generatedComponent() as PurchaseEntryFragmentInjector
            UnsafeCasts.unsafeCast<PurchaseEntryFragment>(this).purchaseStore =
                (injector as FragmentComponentImpl).singletonCImpl.scanBufferProvider.get() as PurchaseStore
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        inject()
    }

    /**
     * The framework calls both overloads during one attach; the check fails only if a wrapper
     * already exists for a different activity, meaning the same fragment instance was attached to
     * a second activity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val context = componentContext
        Preconditions.checkState(
            context == null || FragmentComponentManager.findActivity(context) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )
        initializeComponentContext()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning the inflater with the component wrapper makes views inflated for this fragment
        // see the Hilt context rather than the bare activity.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_purchase_entry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val back = view.findViewById<ImageButton>(R.id.button_back_purchase_entry)
        val purchaseNoBadge = view.findViewById<TextView>(R.id.text_purchase_number_badge)
        val autoSupplier = view.findViewById<AutoCompleteTextView>(R.id.input_purchase_supplier)
        val invoice = view.findViewById<TextInputEditText>(R.id.input_purchase_invoice)
        val purchaseDateLayout = view.findViewById<TextInputLayout>(R.id.layout_purchase_date)
        val purchaseDate = view.findViewById<TextInputEditText>(R.id.input_purchase_date)
        val paymentToggle = view.findViewById<MaterialButtonToggleGroup>(R.id.toggle_purchase_payment)
        val paidFromDrawer = view.findViewById<MaterialCheckBox>(R.id.check_purchase_paid_from_drawer)
        val layoutSearchProduct = view.findViewById<TextInputLayout>(R.id.layout_search_add_product)
        val searchAdd = view.findViewById<AutoCompleteTextView>(R.id.input_search_add_product)
        val selectedBanner = view.findViewById<TextView>(R.id.text_selected_product_banner)
        val layoutLineQty = view.findViewById<TextInputLayout>(R.id.layout_line_qty)
        val qty = view.findViewById<TextInputEditText>(R.id.input_line_qty)
        val qtyMinus = view.findViewById<MaterialButton>(R.id.button_line_qty_minus)
        val qtyPlus = view.findViewById<MaterialButton>(R.id.button_line_qty_plus)
        val layoutLineCost = view.findViewById<TextInputLayout>(R.id.layout_line_cost)
        val cost = view.findViewById<TextInputEditText>(R.id.input_line_cost)
        val addLine = view.findViewById<MaterialButton>(R.id.button_add_line_item)
        val lineItemsHeader = view.findViewById<TextView>(R.id.text_line_items_header)
        val emptyLines = view.findViewById<TextView>(R.id.text_empty_purchase_lines)
        val lines = view.findViewById<RecyclerView>(R.id.recycler_purchase_lines)
        val countLbl = view.findViewById<TextView>(R.id.text_summary_item_count)
        val qtyLbl = view.findViewById<TextView>(R.id.text_summary_total_qty)
        val grandLbl = view.findViewById<TextView>(R.id.text_summary_grand_total)
        val save = view.findViewById<MaterialButton>(R.id.button_save_purchase_entry)

        // Captured once outside the listener so that each inset pass adds the navigation bar
        // height to the layout padding instead of to an already enlarged value; with 16 px in the
        // layout and a 48 px bar the result stays 64 px however often insets arrive.
        val initialPaddingBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, initialPaddingBottom + navBars.bottom)
            insets
        }

        // Tied to the view lifecycle, so the callback is removed with the view; system back and
        // the toolbar button both end in confirmDiscard.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressed = { confirmDiscard() },
        )
        back.setOnClickListener { confirmDiscard() }

        // The cost field shows the CurrencyFormat prefix followed by a space as fixed text before
        // the typed amount.
        layoutLineCost.prefixText = "${CurrencyFormatter.currencySymbol()} "

        // Each keystroke writes straight into the view model; the state collector below only
        // writes the text back when it differs, which keeps the two in step without a feedback
        // loop.
        autoSupplier.doAfterTextChanged { viewModel.supplier = it?.toString().orEmpty() }
        invoice.doAfterTextChanged { viewModel.invoiceNumber = it?.toString().orEmpty() }
        purchaseDate.setOnClickListener { showDatePicker() }
        purchaseDateLayout.setEndIconOnClickListener { showDatePicker() }

        // A toggle change fires twice, once for the button unchecked and once for the one checked;
        // only the checked event is acted on, so each switch writes the flag once.
        paymentToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                viewModel.useCustomerBalance = checkedId == R.id.button_payment_customer_balance
            }
        }
        // Any change of the drawer box, checked or unchecked, also resets the customer-balance
        // flag, and the next state emission moves the toggle back to the cash button.
        view.findViewById<MaterialButtonToggleGroup>(R.id.toggle_purchase_mode).addOnButtonCheckedListener(ToggleChangeListener(this, 0))
        paidFromDrawer.setOnCheckedChangeListener { _, checked ->
            viewModel.paidFromDrawer = checked
            viewModel.useCustomerBalance = false
        }

        val pickerAdapter = ProductSuggestionAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
        )
        searchAdd.setAdapter(pickerAdapter)
        // A null item at the clicked position is ignored rather than binding an empty draft.
        searchAdd.setOnItemClickListener { _, _, position, _ ->
            val item = pickerAdapter.getItem(position) ?: return@setOnItemClickListener
            bindProduct(item, searchAdd, cost, layoutSearchProduct, qty)
        }
        searchAdd.doAfterTextChanged { viewModel.onProductSearchQueryChange(it?.toString().orEmpty()) }
        // The end icon clears the field without triggering filtering and drops the half-built line
        // held in the view model.
        layoutSearchProduct.setEndIconOnClickListener {
            searchAdd.setText("", false)
            viewModel.clearLineDraft()
            searchAdd.requestFocus()
        }

        qtyMinus.setOnClickListener { adjustQuantity(qty, -1.0) }
        qtyPlus.setOnClickListener { adjustQuantity(qty, 1.0) }
        // Old field errors are cleared first; quantity and cost go to the view model as raw
        // strings, which decides whether a line is added.
        addLine.setOnClickListener {
            layoutSearchProduct.error = null
            layoutLineQty.error = null
            layoutLineCost.error = null
            viewModel.addLineFromEntry(qty.text?.toString().orEmpty(), cost.text?.toString().orEmpty())
            searchAdd.requestFocus()
        }

        lines.layoutManager = LinearLayoutManager(requireContext())
        lines.adapter = linesAdapter
        (lines.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        save.setOnClickListener { viewModel.savePurchase() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs for the life of the view; the purchase number badge is updated on every
            // emission, but all other views wait until the state reports it is initialised.
            viewModel.state.collect { s ->
                purchaseNoBadge.text = s.purchaseNumberDisplay
                if (!s.isInitialized) return@collect

                if (s.supplierNames != supplierNames) {
                    supplierNames = s.supplierNames
                    autoSupplier.setAdapter(
                        ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, supplierNames),
                    )
                }
                // Written only when different, because setText would move the cursor and re-fire
                // the text watcher that feeds viewModel.supplier.
                if (autoSupplier.text.toString() != s.supplier) {
                    autoSupplier.setText(s.supplier, false)
                }
                purchaseDate.setText(s.dateDisplay)
                // Each emission hands the current search results to the dropdown adapter, so
                // suggestions follow onProductSearchQueryChange.
                pickerAdapter.setProducts(s.productResults)

                paymentToggle.check(
                    if (s.useCustomerBalance) R.id.button_payment_customer_balance
                    else R.id.button_payment_cash,
                )
                // Guarded because setting isChecked fires the listener above, which would also
                // clear useCustomerBalance.
                if (paidFromDrawer.isChecked != s.paidFromDrawer) {
                    paidFromDrawer.isChecked = s.paidFromDrawer
                }

                // The banner shows only when a product id is selected and its draft name is not
                // blank; otherwise it is hidden.
                if (s.selectedProductId != null && s.lineDraftName.isNotBlank()) {
                    selectedBanner.isVisible = true
                    selectedBanner.text = s.lineDraftName
                } else {
                    selectedBanner.isVisible = false
                }

                val hasLines = s.lines.isNotEmpty()
                lineItemsHeader.isVisible = hasLines
                emptyLines.isVisible = !hasLines
                lines.isVisible = hasLines
                linesAdapter.submitList(s.lines)

                countLbl.text = s.itemCountDisplay
                qtyLbl.text = s.totalQtyDisplay
                grandLbl.text = s.grandTotalDisplay

                // Save is enabled only when at least one line exists and no save is running; while
                // saving the label changes to the loading text and the icon turns grey.
                save.isEnabled = !s.isSaving && hasLines
                save.text = if (s.isSaving) {
                    getString(R.string.loading)
                } else {
                    getString(R.string.save_purchase)
                }
                save.iconTint = ColorStateList.valueOf(
                    if (s.isSaving) {
                        ContextCompat.getColor(requireContext(), R.color.gray_500)
                    } else {
                        ContextCompat.getColor(requireContext(), R.color.accent)
                    },
                )
            }
        }
    }

    /**
     * Row callbacks step the quantity by one and clamp at 1, so minus on a quantity of 1.5 gives
     * 1.0 and minus on 1.0 stays at 1.0; removal goes by product id.
     */
    internal val linesAdapter = PurchaseLineAdapter(
        { viewModel.updateLineQuantity(it.productId, (it.quantity - 1.0).coerceAtLeast(1.0)) },
        { viewModel.updateLineQuantity(it.productId, (it.quantity + 1.0).coerceAtLeast(1.0)) },
        { viewModel.removeLine(it.productId) },
    )

    /**
     * Selecting a suggestion records the product in the view model, fills the search text without
     * re-filtering and closes the dropdown.
     */
    private fun bindProduct(
        product: ProductEntity,
        searchAdd: AutoCompleteTextView,
        lineCost: TextInputEditText,
        inputLayoutSearchProduct: TextInputLayout,
        lineQty: TextInputEditText,
    ) {
        viewModel.onProductSelected(product)
        searchAdd.setText(product.name, false)
        searchAdd.dismissDropDown()
        inputLayoutSearchProduct.error = null
        // Uses the product purchasePrice as the suggested cost; a price of zero or less leaves the
        // cost field empty for the user to fill.
        val suggestedCost = product.purchasePrice
        lineCost.setText(if (suggestedCost > 0.0) formatDecimal(suggestedCost) else "")
        // Focus moves to quantity with its text selected, so the next digits replace the old
        // value.
        lineQty.requestFocus()
        lineQty.selectAll()
    }

    companion object {
        @JvmStatic
        fun adjustQuantity(target: TextInputEditText, delta: Double) {
            val raw = target.text?.toString()
            // Accepts a comma as decimal separator; blank, unparseable, non-positive or non-finite
            // text counts as 0, so "2,5" plus 1 gives 3.5, while "" or "0" plus 1 gives 1.
            val parsed = (raw ?: "").trim().replace(',', '.').toDoubleOrNull()
            val current = parsed?.takeIf { it > 0.0 && it.isFinite() } ?: 0.0
            // The result never drops below 1, so minus on an empty field or on 1 gives 1.
            val next = (current + delta).coerceAtLeast(1.0)
            target.setText(formatDecimal(next))
            // Puts the cursor at the end of the new text.
            target.setSelection(target.text?.length ?: 0)
        }
    }

    fun confirmDiscard() {
        val s = viewModel.state.value
        // Since && binds tighter than ||, the screen closes at once when it has no lines, supplier
        // or invoice, or whenever a save is in progress; any other state asks first.
        if (s.lines.isEmpty() && s.supplier.isBlank() && s.invoiceNumber.isBlank() || s.isSaving) {
            findNavController().popBackStack()
            return
        }
        // Only the discard button leaves the screen; keep editing just closes the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.purchase_discard_title)
            .setMessage(R.string.purchase_discard_message)
            .setPositiveButton(R.string.purchase_discard) { _, _ -> findNavController().popBackStack() }
            .setNegativeButton(R.string.purchase_keep_editing, null)
            .show()
    }

    private fun showDatePicker() {
        val current = viewModel.state.value.dateMillis
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = current
        // The picker works with UTC midnight of the selected local day.
        val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcCal.clear()
        utcCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        // Both the calendar end and the validator use today in UTC, so days after today cannot be
        // chosen.
        val constraints = CalendarConstraints.Builder()
            .setEnd(MaterialDatePicker.todayInUtcMilliseconds())
            .setValidator(DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds()))
            .build()
        val picker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(R.string.purchase_date_hint)
            .setSelection(utcCal.timeInMillis)
            .setCalendarConstraints(constraints)
            .build()
        // The chosen value, UTC midnight of the picked day, is stored as local midnight of the
        // same day; a null selection falls back to the current time.
        picker.addOnPositiveButtonClickListener { selection ->
            viewModel.dateMillis = if (selection != null) {
                val pickedUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                pickedUtc.timeInMillis = selection
                val local = Calendar.getInstance()
                local.clear()
                local.set(pickedUtc.get(Calendar.YEAR), pickedUtc.get(Calendar.MONTH), pickedUtc.get(Calendar.DAY_OF_MONTH))
                local.timeInMillis
            } else {
                System.currentTimeMillis()
            }
        }
        // Shown through the child fragment manager under a fixed tag.
        picker.show(childFragmentManager, "purchase_date_picker")
    }

}
