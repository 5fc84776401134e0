/*
 * Runs the point-of-sale billing screen. It finds and binds the screen's views, wires the product
 * grid, cart list, category drawer, payment buttons and scanner shortcuts, then hands the views to
 * a PosStateCollector coroutine started near the end of onViewCreated. Hilt supplies the
 * dependencies: onAttach wraps the context and calls inject, which fills the lateinit fields
 * before any view exists. A product tap passes through onProductTapped and then goes to a variant
 * sheet, a weight sheet or viewModel.addToCart. Payment dialogs report back through fragment
 * result listeners registered under request keys.
 */
package com.oblelin.datafleepos.ui.pos

import accessibility.AccessibilityPrefs
import androidx.appcompat.app.AlertDialog as ChoiceDialog
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.method.DigitsKeyListener
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentResultListener
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppHelpers
import app.dispatch.DispatchingFunction as DragStartCallback
import app.customers.ClickHandler
import app.customers.RowLongClickListener as LongClickHandler
import androidx.core.content.ContextCompat as ColorResolver
import app.pos.ui.ShopTaskCoroutine
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.UnsafeCasts
import app.binding.PosLayoutBinding
import app.device.FeatureDetector
import app.activitytasks.FragmentComponentImpl
import androidx.appcompat.app.AlertDialog.Builder as CustomDialogBuilder
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.FloatRef
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.logging.Logger2
import app.text.StringUtils as MoneyUtils
import app.storage.OnboardingTourPrefs
import app.storage.RecentItemHistory
import app.storage.SetupStatus
import org.json.JSONArray
import app.menu.PaymentUtils
import app.pos.ui.DelegatingClickListener as ActionClickListener
import app.pos.ui.AddCustomerClickListener
import app.pos.ui.PosCardClickListener as CartPanelClickListener
import app.pos.ui.PosBackCallback as CartPanelHolder
import app.pos.ui.PosTouchListener as CartPanelTouchListener
import app.pos.ui.CategoryDragCallback
import app.pos.ui.CategoryDrawerAdapter
import app.pos.ui.CategoryPinTouchListener as CategoryItemTouchListener
import app.pos.ui.CategorySelectListener as CategorySelectionHandler
import app.pos.ui.PosSelectorAdapter as ChoiceListAdapter
import app.pos.ui.CustomerPickHandler
import app.pos.ui.FilterTextWatcher as CustomerSearchWatcher
import app.pos.ui.PanelSwipeListener as DrawerHandleTouchListener
import app.pos.ui.SwipeRecyclerTouchListener as DrawerSwipeItemTouchListener
import app.pos.ui.SectionToggleClickListener as DrawerToggleClickListener
import app.pos.ui.CheckedChangeListener as GramsSwitchListener
import app.pos.ui.HasVariants
import app.pos.ui.SwipeOpenTouchListener as HeaderSwipeTouchListener
import app.pos.ui.MerchantQrPaymentFragment
import app.pos.ui.NoVariants
import app.pos.ui.ParseError
import app.pos.ui.PosDialogClickListener as PayAtCounterClickListener
import app.pos.ui.PaymentResultHandler
import app.pos.ui.PosFragmentCallback as PosAction
import app.pos.ui.PosBackCallback
import app.pos.ui.PosProductEventHandler as PosCallback
import app.pos.ui.PosCartViewModel
import app.pos.ui.PosActionClickListener as PosClickListener
import app.pos.ui.PosFragmentEntryPoint as PosFragmentInjector
import app.pos.ui.PosCartCollector as PosStateCollector
import app.pos.ui.PosFragmentFlowCollector as PosViewTask
import app.pos.ui.ProductListAdapter
import app.pos.ui.ClickActionListener as QuantitySaveClickListener
import app.pos.ui.SaleLookupCoroutine as SaleLoadTask
import app.pos.ui.VariantSelectorSheet
import app.pos.ui.FragmentActivityViewModelSource as ViewModelOwnerProducer
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.repository.SalesRepository
import app.repository.SortComparator2 as SelectorComparator
import app.repository.SettingsRepository
import app.scan.ScanBuffer
import com.google.android.material.bottomsheet.BottomSheetDialog as SheetDialog
import app.support.SortComparator as SortKeySelector
import app.speech2.SpeechAnnouncer
import app.speech2.PaymentSpeechTask
import app.license.UiUpdateCoroutine
import app.pos.ui.CompletedSaleEvent
import app.ui.common.TextColors as DialogStyler
import app.pos.ui.PosFragmentActions
import app.pos.ui.PosFragmentStatusUpdater
import app.pos.ui.PosUiState
import app.pos.ui.ParseError as ParseErrorResult
import androidx.viewbinding.ViewBindings
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.auth.CallbackDispatcher
import app.auth.InputTextWatcher
import androidx.recyclerview.widget.ItemTouchHelper as ItemDragHelper
import app.spotlight.SpotlightTourView
import app.dispatch2.WalkthroughTask

/**
 * The Hilt wiring is done by hand. componentManager builds the FragmentComponentManager lazily,
 * getContext and onGetLayoutInflater hand out the Hilt context wrapper, and both onAttach
 * overloads call initializeComponentContext before inject.
 */
@AndroidEntryPoint
class PosFragment : Fragment(R.layout.fragment_pos), GeneratedComponentManagerHolder {

    /**
     * Created once by initializeComponentContext from the host context. After that, getContext
     * returns this wrapper instead of the plain host context.
     */
    var componentContext: ContextWrapper? = null
    /**
     * Read from the host context when the wrapper is created. When true, getContext returns
     * componentContext even while the fragment's own context is null.
     */
    var disableGetContextFix = false

    /**
     * Volatile so that the double-checked creation in componentManager publishes the instance to
     * other threads without taking a lock on the fast path.
     */
    @Volatile
    var fragmentComponentManager: FragmentComponentManager? = null
    /**
     * Monitor used only by the synchronized block in componentManager.
     */
    val componentManagerLock = Any()
    /**
     * Guards inject, so the fields are filled only once even when both onAttach overloads run
     * during one attach.
     */
    var injected = false

    /**
     * Non-null only from the assignment in onViewCreated until onDestroyView. Every binding!! read
     * assumes that window, and onResume checks for null first.
     */
    var binding: PosLayoutBinding? = null

    /**
     * Created in onViewCreated, after binding is assigned. gridSpanCount and applyImagePreference
     * throw UninitializedPropertyAccessException if they run before that point.
     */
    lateinit var accessibilityPrefs: AccessibilityPrefs

    /**
     * Registered in a property initializer, during construction. The Activity Result API requires
     * registration before the fragment is started. Results go to CallbackDispatcher(this, 20).
     */
    val scanResultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { CallbackDispatcher(this, 20).onActivityResult(it) }

    /**
     * This and the other lateinit dependencies below are filled by inject() from the app
     * component's providers. Reading any of them before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceCapabilityManager: FeatureDetector

    lateinit var paymentSettingsStore: ScanBuffer

    lateinit var orderSyncManager: SpeechAnnouncer

    lateinit var settingsRepository: SettingsRepository

    lateinit var salesRepository: SalesRepository

    lateinit var authRepository: AuthRepository

    lateinit var licenseRepository: LicenseRepository

    lateinit var onboardingPreferences: OnboardingTourPrefs

    lateinit var customItemHistory: RecentItemHistory

    lateinit var logger: Logger2

    /**
     * Resolved on first access through PosAction(this, 1), separately from the injected logger
     * field. openVariantSelector uses it when variant JSON fails to parse.
     */
    private val loggerLazy: Logger2 by lazy { PosAction(this, 1)() as Logger2 }

    /**
     * Created on first access. By ViewModelLazy's parameter order, ViewModelOwnerProducer 0
     * supplies the store, 2 the factory and 1 the creation extras.
     */
    val viewModel: PosCartViewModel by ViewModelLazy(
        PosCartViewModel::class,
        { ViewModelOwnerProducer(this, 0)() as ViewModelStore },
        { ViewModelOwnerProducer(this, 2)() as ViewModelProvider.Factory },
        { ViewModelOwnerProducer(this, 1)() as CreationExtras }
    )

    /**
     * Tour overlay. onDestroyView detaches it, dismisses it and clears this reference, so no
     * reference into a destroyed view hierarchy survives.
     */
    var onboardingOverlay: SpotlightTourView? = null
    /**
     * Built in onViewCreated from the cart panel, sticky bar and sticky card views, so it belongs
     * to one view hierarchy.
     */
    var stickyCartController: CartPanelHolder? = null
    /**
     * Assigned in onViewCreated. Its selection handler holds the drawer, handle and divider views
     * and the tablet flag from that creation.
     */
    lateinit var categoryAdapter: CategoryDrawerAdapter

    /**
     * Built at construction, so this adapter outlives any single view and is reattached to the new
     * product RecyclerView in each onViewCreated. Its hideImages flag is kept in line with the
     * preference by applyImagePreference.
     */
    val productGridAdapter = ProductListAdapter(
        PosCallback(this, 6),
        PosCallback(this, 9),
        PosCallback(this, 10),
        { -> PosAction(this, 0)(); Unit }
    )

    /**
     * The same adapter class reused for the cart list, with its own callbacks. It also outlives
     * the view and is reattached in onViewCreated.
     */
    val cartAdapter = ProductListAdapter(
        PosCallback(this, 11),
        PosCallback(this, 12),
        PosCallback(this, 0),
        PosCallback(this, 1)
    )

    /**
     * Elapsed-realtime stamp of the last accepted product tap. Only taps that pass the 250 ms gap
     * in onProductTapped update it.
     */
    var lastTapTime = 0L

    init {
        ChoiceListAdapter(PosCallback(this, 2) as (ProductEntity) -> Unit)
        ChoiceListAdapter(PosCallback(this, 3) as (ProductEntity) -> Unit)
    }

    companion object {

        // Recomputes the remaining/over amount of a split payment and enables the confirm button once balanced.
        @JvmStatic
        fun updateSplitBalance(
            total: Double,
            context: Context,
            firstInput: EditText,
            secondInput: EditText,
            thirdInput: EditText,
            balanceView: TextView,
            fragment: PosFragment,
            dialog: ChoiceDialog
        ) {
            // Sums all three inputs. A blank or unparseable field adds 0, because a null from
            // parseAmount falls back to 0.0.
            var entered = 0.0
            for (input in listOf(firstInput, secondInput, thirdInput)) {
                val amount = MoneyUtils.parseAmount(input.text?.toString())
                entered += amount ?: 0.0
            }
            // A positive difference means money is still owed and a negative one means
            // overpayment. Example: a total of 100 with inputs 40, 35 and empty gives 25
            // remaining, and the confirm button stays disabled.
            val difference = total - entered
            // The one-cent tolerance absorbs floating-point drift. Entries such as 33.33, 33.33
            // and 33.34 against 100 may not add to exactly 100.0, yet they still count as
            // balanced.
            val balanced = Math.abs(difference) < 0.01
            balanceView.text = if (balanced) {
                fragment.getString(R.string.pos_split_balanced)
            } else if (difference > 0.0) {
                fragment.getString(R.string.pos_split_remaining, PaymentUtils.formatAmount(difference))
            } else {
                // The overpayment is shown as a positive amount. Entries totalling 105 against 100
                // give a difference of -5, displayed as 5 over.
                fragment.getString(R.string.pos_split_over, PaymentUtils.formatAmount(-difference))
            }
            balanceView.setTextColor(
                ColorResolver.getColor(context, if (balanced) R.color.color_success else R.color.color_error)
            )
            // The button can be null before the dialog has created its buttons. In that case only
            // the balance text and colour change.
            val confirmButton: View? = dialog.getButton(-1)
            if (confirmButton != null) {
                confirmButton.isEnabled = balanced
            }
        }

        @JvmStatic
        fun hideCartPanel(cartPanel: View?, stickyBar: View?, fragment: PosFragment, stickyCard: MaterialCardView?) {
            // Does nothing unless the full cart panel is currently visible, so repeated calls
            // leave the views unchanged.
            if (cartPanel != null && cartPanel.visibility == View.VISIBLE) {
                cartPanel.visibility = View.GONE
                // The sticky summary comes back only when the cart has items. With an empty cart,
                // both sticky views keep whatever visibility they had.
                if (!fragment.viewModel.checkoutState.value.cartItems.isEmpty()) {
                    if (stickyCard != null) {
                        stickyCard.visibility = View.VISIBLE
                    }
                    if (stickyBar != null) {
                        stickyBar.visibility = View.VISIBLE
                    }
                }
            }
        }

        @JvmStatic
        fun showCartPanel(cartPanel: View, stickyBar: View?, fragment: PosFragment, stickyCard: MaterialCardView?) {
            // Dereferences binding, so call this only while the view exists.
            val headerContainer: View? = fragment.binding!!.root.findViewById(R.id.pos_header_container)
            // A height of 0 means the header has not been laid out yet. The margin check is then
            // skipped and the panel keeps its current top margin.
            if (headerContainer != null && headerContainer.height > 0) {
                // Keep the cart panel below the header.
                val minTop = headerContainer.bottom + (12 * fragment.resources.displayMetrics.density).toInt()
                // Example: a header bottom of 140 px at density 2 gives a minTop of 164. A top
                // margin of 100 is raised to 164, while a margin of 200 is kept, so the margin
                // only ever grows here.
                val params = cartPanel.layoutParams as? ViewGroup.MarginLayoutParams
                if (params != null && params.topMargin < minTop) {
                    params.topMargin = minTop
                    cartPanel.layoutParams = params
                }
            }
            // Showing the panel hides both sticky views regardless of the cart contents. This is
            // the reverse of hideCartPanel.
            cartPanel.visibility = View.VISIBLE
            if (stickyCard != null) {
                stickyCard.visibility = View.GONE
            }
            if (stickyBar != null) {
                stickyBar.visibility = View.GONE
            }
        }

        @JvmStatic
        fun startUpiPayment(fragment: PosFragment) {
            // Reads the current state snapshot. A total of zero or less, or an empty cart, leaves
            // everything untouched.
            val total = fragment.viewModel.checkoutState.value.totalAmount
            if (!(total <= 0.0) && !fragment.viewModel.checkoutState.value.cartItems.isEmpty()) {
                val settings = fragment.viewModel.checkoutState.value.settings
                // The mode is trimmed and lowercased before comparison, so " Self_Order " matches
                // "self_order".
                val billingMode = settings.orderMode.trim().lowercase(Locale.ROOT)
                // In these two modes no digital payment is taken here. The counter prompt is shown
                // and the method returns without starting any checkout.
                if (listOf("self_order", "customer_billing").contains(billingMode)) {
                    val builder = AlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Complete Payment at Counter")
                    builder.setMessage(
                        "Please complete digital payment with the cashier at the counter. Your order will remain unpaid until payment is confirmed.")
                    builder.setPositiveButton("Pay at Counter", PayAtCounterClickListener(fragment, 0))
                    builder.setNegativeButton("Cancel", null)
                    builder.show()
                    return
                }
                // If buildUpiUri yields a non-blank URI for this total, the merchant QR dialog
                // opens with draft sale details. If the URI is blank, checkout runs directly with
                // method "UPI_QR".
                if (!PaymentUtils.buildUpiLink(settings, total, "draft", "Draft").isBlank()) {
                    // The id is the draft- prefix plus the current time in milliseconds, so taps
                    // in different milliseconds get different ids.
                    val saleId = "draft-" + System.currentTimeMillis()
                    val dialog = MerchantQrPaymentFragment()
                    dialog.arguments = AppHelpers.bundleOf(
                        "amount" to total,
                        "sale_id" to saleId,
                        "receipt_number" to "Draft"
                    )
                    // Shown on parentFragmentManager, the same manager where onViewCreated
                    // registers the merchant_qr_payment_request listener.
                    dialog.show(fragment.parentFragmentManager, "MerchantQrPaymentDialog")
                    return
                }
                fragment.viewModel.completeSale("UPI_QR")
            }
        }

        @JvmStatic
        fun applyCategoryPin(categoryDrawer: LinearLayout?, drawerHandle: LinearLayout?, divider: View?, pinned: Boolean) {
            // Pinned shows the drawer and divider and hides the handle. Unpinned shows only the
            // handle. Null views are skipped, so layouts without a divider still work.
            if (categoryDrawer != null) {
                categoryDrawer.visibility = if (pinned) View.VISIBLE else View.GONE
            }
            if (drawerHandle != null) {
                drawerHandle.visibility = if (pinned) View.GONE else View.VISIBLE
            }
            if (divider != null) {
                divider.visibility = if (pinned) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun addAmount(input: TextInputEditText, step: Double) {
            // Blank or unparseable text counts as 0, so the first step on an empty field produces
            // the step itself.
            val current = MoneyUtils.parseAmount(input.text?.toString())
            val updated = (current ?: 0.0) + step
            // Whole results drop the decimals: "2.5" plus 0.5 shows "3", while "2.25" plus 0.5
            // shows "2.75". Locale.US keeps a dot as the separator whatever the device locale.
            val whole = updated.toLong()
            input.setText(
                if (updated == whole.toDouble()) whole.toString()
                else String.format(Locale.US, "%.2f", updated)
            )
            val text: CharSequence? = input.text
            // Puts the cursor at the end after setText, so further typing appends to the new
            // value.
            input.setSelection(text?.length ?: 0)
        }

        @JvmStatic
        fun updateAddButton(input: TextInputEditText, unitFactor: Ref.DoubleRef, button: MaterialButton) {
            // The label shows the entered amount times unitFactor.a. For example, 2 with a factor
            // of 1.5 shows "Add " followed by the formatted 3.0. Zero, negative or unparseable
            // input restores "Add to Cart".
            val amount = MoneyUtils.parseAmount(input.text?.toString()) ?: 0.0
            if (amount > 0.0) {
                button.text = "Add " + PaymentUtils.formatCurrencyAmount(amount * unitFactor.element)
                return
            }
            button.text = "Add to Cart"
        }

        @JvmStatic
        fun filterCustomers(
            customers: List<CustomerEntity>,
            adapter: ChoiceListAdapter,
            recycler: RecyclerView,
            emptyView: TextView,
            query: String
        ) {
            var list = customers
            // A blank query shows the whole list. Otherwise a customer matches when the name or
            // phone contains the trimmed query, ignoring case, so " 98 " matches any phone
            // containing 98.
            val trimmed = query.trim()
            if (!trimmed.isBlank()) {
                list = customers.filter { it.name.contains(trimmed, true) || it.phone.contains(trimmed, true) }
            }
            adapter.submitList(list)
            // Exactly one of the list and the empty message is visible at any time.
            recycler.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            emptyView.visibility = if (!list.isEmpty()) View.GONE else View.VISIBLE
        }

        @JvmStatic
        fun createAmountInput(context: Context, hint: String): EditText {
            val input = EditText(context)
            input.hint = hint
            input.inputType = 8194
            // Typed characters are limited to digits, dot and comma. Callers read the text back
            // through MoneyUtils.parseAmount.
            input.keyListener = DigitsKeyListener.getInstance("0123456789.,")
            input.maxLines = 1
            DialogStyler.setEditTextColors(input)
            return input
        }
    }

    /**
     * Adding to the cart is left to QuantitySaveClickListener, which receives the input, the
     * product, this fragment and the dialog.
     */
    fun showQuantitySheet(product: ProductEntity, currentQuantity: Double?) {
        val dialog = SheetDialog(requireContext(), 0)
        val sheetView = layoutInflater.inflate(R.layout.fragment_quantity_bottom_sheet, null)
        dialog.setContentView(sheetView)
        dialog.behavior.state = 3
        dialog.behavior.skipCollapsed = true
        val titleView: TextView = sheetView.findViewById(R.id.dialog_title)
        val subtitleView: TextView = sheetView.findViewById(R.id.dialog_subtitle)
        val quantityLayout: TextInputLayout = sheetView.findViewById(R.id.quantity_input_layout)
        val quantityInput: TextInputEditText = sheetView.findViewById(R.id.quantity_input)
        val gramsSwitch: MaterialSwitch = sheetView.findViewById(R.id.switch_grams)
        val cancelButton: MaterialButton = sheetView.findViewById(R.id.btn_cancel)
        val saveButton: MaterialButton = sheetView.findViewById(R.id.btn_save)
        titleView.text = getString(R.string.weight_quantity_title, product.name)
        subtitleView.text = getString(R.string.weight_quantity_message, PaymentUtils.formatAmount(product.price))
        // One mutable flag shared by the grams switch listener and the save listener. The save
        // listener sees whatever the switch last set on this same instance.
        val gramsMode = Ref.BooleanRef()
        // A quantity already in the cart pre-fills the field in PaymentUtils' quantity format. A
        // product not yet in the cart starts with an empty field.
        val initialText = if (currentQuantity != null) PaymentUtils.formatQuantity(currentQuantity, product.measurementUnit) else null
        quantityInput.setText(initialText ?: "")
        gramsSwitch.setOnCheckedChangeListener(GramsSwitchListener(quantityInput, gramsMode, quantityLayout, 0))
        cancelButton.setOnClickListener { dialog.dismiss() }
        saveButton.setOnClickListener(
            QuantitySaveClickListener(quantityInput, quantityLayout, this, gramsMode, product, dialog, 0)
        )
        dialog.show()
    }

    // Opens the variant picker when the product has variants; returns true when the tap was handled here.
    fun openVariantSelector(product: ProductEntity): Boolean {
        val productId = product.id
        val variantsJson = product.variantsJson
        val productName = product.name
        val hasVariants = product.hasVariants
        // Stays NoVariants unless the product is flagged and its JSON parses to a non-empty array,
        // or parsing throws.
        var result: Any = NoVariants
        if (hasVariants) {
            // Null JSON is treated as an empty string.
            var trimmed: String? = variantsJson?.trim()
            if (trimmed == null) {
                trimmed = ""
            }
            // "" and exactly "[]" skip parsing. "[ ]" is parsed, and because its length is 0 it
            // also stays NoVariants.
            if (trimmed.length != 0 && trimmed != "[]") {
                try {
                    val array = JSONArray(trimmed)
                    if (array.length() > 0) {
                        result = HasVariants(array)
                    }
                } catch (e: Throwable) {
                    result = ParseError(e)
                }
            }
        }
        var handled = false
        if (result !is NoVariants) {
            if (result is HasVariants) {
                val price = product.price
                val sheet = VariantSelectorSheet()
                val args = Bundle()
                args.putString("product_id", productId)
                args.putString("product_name", productName)
                // The sheet receives the original untrimmed string, not the trimmed copy that was
                // checked above.
                args.putString("variants_json", variantsJson)
                args.putDouble("product_price", price)
                sheet.arguments = args
                // Shown on childFragmentManager, so the sheet belongs to this fragment.
                sheet.show(childFragmentManager, "VariantSelectorBottomSheet")
            } else {
                if (result !is ParseErrorResult) {
                    // Cannot be reached with the three result types built above. It keeps the
                    // branch exhaustive.
                    throw NoWhenBranchMatchedException()
                }
                val value = loggerLazy
                val cause = result.error
                val message = "Failed to parse variants for product '$productName' ($productId): ${cause.message}"
                // Logged through loggerLazy, not through the injected logger field.
                Logger2.logError("PosFragment", message, cause)
                // Goes through the getContext override, so a detached fragment skips the toast.
                val context = context
                if (context != null) {
                    Toast.makeText(
                        context,
                        "Error loading variants for $productName. Please edit the product.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // A parse failure also counts as handled. Example: hasVariants true with variantsJson
            // "{" logs, shows the toast and returns true, so the product is neither weighed nor
            // added.
            handled = true
        }
        return handled
    }

    /**
     * Delegates to the lazily created component manager. inject casts the result to
     * PosFragmentInjector.
     */
    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Returns null while detached unless the flag from initializeComponentContext is set.
     * Otherwise it makes sure the wrapper exists and returns it, so callers get the Hilt-wrapped
     * context rather than the host's.
     */
    override fun getContext(): Context? {
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        initializeComponentContext()
        return componentContext
    }

    /**
     * Wraps the framework's default factory with Hilt's, so injected view models such as
     * PosCartViewModel can be created.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Reads the hide-images preference and touches only an adapter whose flag differs, rebinding
     * all its items with a null payload. It runs on view creation and on every resume, so a change
     * made elsewhere shows on return.
     */
    fun applyImagePreference() {
        val hideImages = accessibilityPrefs.prefs.getBoolean("pref_hide_billing_product_images", false)
        if (productGridAdapter.hideImages != hideImages) {
            productGridAdapter.hideImages = hideImages
            val itemCount = productGridAdapter.itemCount
            productGridAdapter.notifyItemRangeChanged(0, itemCount, null)
        }
        if (cartAdapter.hideImages == hideImages) {
            return
        }
        cartAdapter.hideImages = hideImages
        val itemCount = cartAdapter.itemCount
        cartAdapter.notifyItemRangeChanged(0, itemCount, null)
    }

    /**
     * Example: a 720 dp smallest width in landscape gives 4 columns at ordinal 0. A 400 dp phone
     * gives 2 at ordinal 0 and 1 at ordinal 2. Phones ignore orientation.
     */
    fun gridSpanCount(): Int {
        val isTablet = resources.configuration.smallestScreenWidthDp >= 600
        val isLandscape = resources.configuration.orientation == 2
        return when (accessibilityPrefs.gridDensity().ordinal) {
            0 -> if (isTablet && isLandscape) 4 else if (isTablet) 3 else 2
            1 -> if (isTablet && isLandscape) 3 else 2
            // At ordinal 2 a tablet gets 2 columns in either orientation.
            2 -> if (isTablet && isLandscape) 2 else if (isTablet) 2 else 1
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The first unsynchronized check avoids locking once the manager exists. The second check,
     * inside the lock, stops two threads from each building a manager.
     */
    override fun componentManager(): FragmentComponentManager {
        if (fragmentComponentManager == null) {
            synchronized(componentManagerLock) {
                if (fragmentComponentManager == null) {
                    fragmentComponentManager = FragmentComponentManager(this)
                }
            }
        }
        return fragmentComponentManager as FragmentComponentManager
    }

    /**
     * Truncates toward zero: 5 dp at density 2.625 is 13.125 px and returns 13.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    /** Speaks the finished sale's amount in the shop's payment-success audio mode (UiUpdateCoroutine variant 2). */
    suspend fun playPaymentSuccessAudio(event: CompletedSaleEvent) =
        PaymentSpeechTask(event.totalAmount, event.currencyCode, event.paymentMode, event.paymentSuccessAudioMode, orderSyncManager).run()

    /** The bill totals of a checkout state (PosFragmentActions kind 2 compares and renders them). */
    fun cartTotals(state: PosUiState): app.pos.ui.BillTotals = viewModel.billTotals(state.cartItems)

    /** Shows the cart lines and their bill total (PosFragmentActions kind 2). */
    fun renderCart(items: List<app.model.CartItem>, totals: app.pos.ui.BillTotals) {
        cartAdapter.submitList(items)
        val settings = viewModel.checkoutState.value.settings
        binding?.notesCountText?.text = app.currency.CurrencyFormatter.formatMoney(totals.totalAmount, settings.currencyCode, settings.country)
    }

    fun onProductTapped(product: ProductEntity) {
        val now = SystemClock.elapsedRealtime()
        // Ignore taps that follow the previous one too closely.
        if (now - lastTapTime >= 250L) {
            // lastTapTime moves only on accepted taps. Taps at 1000, 1200 and 1260 ms accept the
            // first and third, which are 260 ms apart, and drop the second.
            lastTapTime = now
            // Products with variants stop here, including those whose variant data failed to
            // parse.
            if (!openVariantSelector(product)) {
                // An exact, case-sensitive match on "KG". Such products open the weight sheet,
                // pre-filled from the first cart line with the same product id, instead of being
                // added directly.
                if (product.measurementUnit == "KG") {
                    val cartItem = viewModel.checkoutState.value.cartItems.firstOrNull { it.productId == product.id }
                    showQuantitySheet(product, cartItem?.quantity)
                    return
                }
                // Every other product is added straight from the tap, one more on each tap (addToCart,
                // as the voice sheet adds its quantities).
                viewModel.addItem(product, isDelta = true)
            }
        }
    }

    /**
     * Wraps the context before injecting. If the Activity overload also runs, the injected flag
     * stops the fields from being filled a second time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        inject()
    }

    /**
     * Teardown order: the tour overlay is removed from its parent and then dismissed, the ad
     * banner is destroyed while the view still exists, and binding is cleared only after
     * super.onDestroyView.
     */
    override fun onDestroyView() {
        val tourView = onboardingOverlay
        if (tourView != null) {
            val parent = tourView.parent as? ViewGroup
            if (parent != null) {
                parent.removeView(tourView)
            }
            tourView.dismiss()
        }
        onboardingOverlay = null
        // Looked up in the current view, so nothing happens when the layout has no banner or the
        // view is already gone.
        view?.findViewById<AdView>(R.id.ad_banner_view)?.destroy()
        binding?.posProductRecyclerView?.adapter = null
        binding?.posCartRecyclerView?.adapter = null
        super.onDestroyView()
        binding = null
    }

    /**
     * Clones the inflater with the Hilt context wrapper, so views inflated for this fragment see
     * that context.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    /**
     * Reapplies settings that can change while the screen is away: image hiding, density-button
     * visibility and column count. Skipped when there is no view.
     */
    override fun onResume() {
        super.onResume()
        if (binding != null) {
            applyImagePreference()
            val densityToggle: View? = binding!!.root.findViewById(R.id.button_toggle_density)
            if (densityToggle != null) {
                densityToggle.visibility =
                    if (accessibilityPrefs.prefs.getBoolean("pref_show_grid_btn", true)) View.VISIBLE else View.GONE
            }
            val spanCount = gridSpanCount()
            val layoutManager = binding!!.posProductRecyclerView.layoutManager
            // Only a GridLayoutManager receives the new span count. Any other manager is left
            // alone.
            val gridManager = layoutManager as? GridLayoutManager
            if (gridManager != null) {
                gridManager.spanCount = spanCount
            }
        }
    }

    /**
     * Setup order matters here. The binding is built first because the rest reads binding!!.
     * accessibilityPrefs is created before applyImagePreference and gridSpanCount. The state
     * collector starts only after every listener, adapter and layout manager it receives exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bind the layout; a missing required view aborts with its resource name.
        val adBannerView = ViewLookup.findChildViewById(view, R.id.ad_banner_view) as AdView?
        val adContainer = ViewLookup.findChildViewById(view, R.id.ad_container) as FrameLayout?
        val adStub = ViewLookup.findChildViewById(view, R.id.ad_stub) as ViewStub?
        val buttonActiveTables: View = ViewLookup.findChildViewById(view, R.id.button_active_tables)
            ?: run {
                // A required view that is absent throws with its resource name, so a layout
                // lacking it fails on first creation. Views looked up without this fallback are
                // optional and may be null.
                val resourceName = view.resources.getResourceName(R.id.button_active_tables)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        // Optional in some layouts. Later code null-checks optional views like this before using
        // them.
        val buttonCancelMerchantQrPayment = ViewLookup.findChildViewById(view, R.id.button_cancel_merchant_qr_payment)
        val buttonConfirmMerchantQrPayment = ViewLookup.findChildViewById(view, R.id.button_confirm_merchant_qr_payment)
        val buttonCustomItem: View = ViewLookup.findChildViewById(view, R.id.button_custom_item)
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_custom_item)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonCustomerAddNew = ViewLookup.findChildViewById(view, R.id.button_customer_add_new)
        val buttonCustomerCancel = ViewLookup.findChildViewById(view, R.id.button_customer_cancel)
        val buttonLockTerminal = ViewLookup.findChildViewById(view, R.id.button_lock_terminal) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_lock_terminal)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonMorePayment = ViewLookup.findChildViewById(view, R.id.button_more_payment)
        val buttonOpenCategoryDrawer =
            ViewLookup.findChildViewById(view, R.id.button_open_category_drawer) as LinearLayout?
                ?: run {
                    val resourceName = view.resources.getResourceName(R.id.button_open_category_drawer)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
        val buttonPayCard = ViewLookup.findChildViewById(view, R.id.button_pay_card) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_pay_card)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonPayCash = ViewLookup.findChildViewById(view, R.id.button_pay_cash) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_pay_cash)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonPayLater = ViewLookup.findChildViewById(view, R.id.button_pay_later) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_pay_later)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonPayOther = ViewLookup.findChildViewById(view, R.id.button_pay_other)
        val buttonPayUpiQr = ViewLookup.findChildViewById(view, R.id.button_pay_upi_qr) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_pay_upi_qr)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        // Required but not stored. Only its presence is checked here, and its click listener is
        // set later through a separate findViewById.
        if (ViewLookup.findChildViewById(view, R.id.button_pin_category) as LinearLayout? == null) {
            val resourceName = view.resources.getResourceName(R.id.button_pin_category)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
        val buttonQrOrders = ViewLookup.findChildViewById(view, R.id.button_qr_orders)
        val buttonRapidScan: View = ViewLookup.findChildViewById(view, R.id.button_rapid_scan)
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_rapid_scan)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonScanProduct = ViewLookup.findChildViewById(view, R.id.button_scan_product) as MaterialButton?
        val buttonSendToKitchen = ViewLookup.findChildViewById(view, R.id.button_send_to_kitchen) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_send_to_kitchen)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonSplitPayment = ViewLookup.findChildViewById(view, R.id.button_split_payment) as MaterialButton?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_split_payment)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val buttonToggleDensity = ViewLookup.findChildViewById(view, R.id.button_toggle_density) as MaterialButton?
        val buttonVoiceInput: View = ViewLookup.findChildViewById(view, R.id.button_voice_input)
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.button_voice_input)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val chipPosCustomer = ViewLookup.findChildViewById(view, R.id.chip_pos_customer) as Chip?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.chip_pos_customer)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val chipPosStaff = ViewLookup.findChildViewById(view, R.id.chip_pos_staff) as Chip?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.chip_pos_staff)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val imageActiveTables = ViewLookup.findChildViewById(view, R.id.image_active_tables) as ImageView?
        val imageCustomItem = ViewLookup.findChildViewById(view, R.id.image_custom_item) as ImageView?
        val imageQrOrders = ViewLookup.findChildViewById(view, R.id.image_qr_orders) as ImageView?
        val imageRapidScan = ViewLookup.findChildViewById(view, R.id.image_rapid_scan) as ImageView?
        val imageVoiceInput = ViewLookup.findChildViewById(view, R.id.image_voice_input) as ImageView?
        val inputCustomerSearch = ViewLookup.findChildViewById(view, R.id.input_customer_search) as EditText?
        val merchantQrAmount = ViewLookup.findChildViewById(view, R.id.merchant_qr_amount) as TextView?
        val merchantQrImage = ViewLookup.findChildViewById(view, R.id.merchant_qr_image) as ImageView?
        val merchantQrName = ViewLookup.findChildViewById(view, R.id.merchant_qr_name) as TextView?
        val posCartHeader = ViewLookup.findChildViewById(view, R.id.pos_cart_header) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_cart_header)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posCartPanel = ViewLookup.findChildViewById(view, R.id.pos_cart_panel) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_cart_panel)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posCartRecyclerView = ViewLookup.findChildViewById(view, R.id.pos_cart_recycler_view) as RecyclerView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_cart_recycler_view)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posCartToggle = ViewLookup.findChildViewById(view, R.id.pos_cart_toggle)
        val posCategoryDivider = ViewLookup.findChildViewById(view, R.id.pos_category_divider)
        val posCategoryDrawer = ViewLookup.findChildViewById(view, R.id.pos_category_drawer) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_category_drawer)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDeliveryLabel = ViewLookup.findChildViewById(view, R.id.pos_delivery_label) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_delivery_label)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDeliveryRow = ViewLookup.findChildViewById(view, R.id.pos_delivery_row) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_delivery_row)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDeliveryValue = ViewLookup.findChildViewById(view, R.id.pos_delivery_value) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_delivery_value)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDiscountLabel = ViewLookup.findChildViewById(view, R.id.pos_discount_label) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_discount_label)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDiscountRow = ViewLookup.findChildViewById(view, R.id.pos_discount_row) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_discount_row)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posDiscountValue = ViewLookup.findChildViewById(view, R.id.pos_discount_value) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_discount_value)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        // The root of the fragment layout must be a DrawerLayout, or this cast throws
        // ClassCastException.
        val drawerRoot = view as DrawerLayout
        val posEmptyCart = ViewLookup.findChildViewById(view, R.id.pos_empty_cart) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_empty_cart)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posFragmentLayout = ViewLookup.findChildViewById(view, R.id.posFragment) as CoordinatorLayout?
        val posHeaderContainer = ViewLookup.findChildViewById(view, R.id.pos_header_container) as LinearLayout?
        val posPackingLabel = ViewLookup.findChildViewById(view, R.id.pos_packing_label) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_packing_label)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posPackingRow = ViewLookup.findChildViewById(view, R.id.pos_packing_row) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_packing_row)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posPackingValue = ViewLookup.findChildViewById(view, R.id.pos_packing_value) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_packing_value)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posPayBar = ViewLookup.findChildViewById(view, R.id.pos_pay_bar) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_pay_bar)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posProductRecyclerView =
            ViewLookup.findChildViewById(view, R.id.pos_product_recycler_view) as RecyclerView?
                ?: run {
                    val resourceName = view.resources.getResourceName(R.id.pos_product_recycler_view)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
        val posSearchInput = ViewLookup.findChildViewById(view, R.id.pos_search_input) as TextInputEditText?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_search_input)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posStickyBadge = ViewLookup.findChildViewById(view, R.id.pos_sticky_badge) as TextView?
        val posStickyCartBar = ViewLookup.findChildViewById(view, R.id.pos_sticky_cart_bar) as LinearLayout?
        val posStickyCartCard = ViewLookup.findChildViewById(view, R.id.pos_sticky_cart_card) as MaterialCardView?
        val posStickyItems = ViewLookup.findChildViewById(view, R.id.pos_sticky_items) as TextView?
        val posStickySubtitle = ViewLookup.findChildViewById(view, R.id.pos_sticky_subtitle) as TextView?
        val posStickyTotal = ViewLookup.findChildViewById(view, R.id.pos_sticky_total) as TextView?
        val posStickyViewCart = ViewLookup.findChildViewById(view, R.id.pos_sticky_view_cart) as MaterialButton?
        val posSubtotal = ViewLookup.findChildViewById(view, R.id.pos_subtotal) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_subtotal)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posTaxLabel = ViewLookup.findChildViewById(view, R.id.pos_tax_label) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_tax_label)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posTaxRow = ViewLookup.findChildViewById(view, R.id.pos_tax_row) as LinearLayout?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_tax_row)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posTaxValue = ViewLookup.findChildViewById(view, R.id.pos_tax_value) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_tax_value)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val posTotal = ViewLookup.findChildViewById(view, R.id.pos_total) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.pos_total)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val recyclerCategoryDrawer =
            ViewLookup.findChildViewById(view, R.id.recycler_category_drawer) as RecyclerView?
                ?: run {
                    val resourceName = view.resources.getResourceName(R.id.recycler_category_drawer)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
        val recyclerCustomerChoices =
            ViewLookup.findChildViewById(view, R.id.recycler_customer_choices) as RecyclerView?
        val textActiveTables = ViewLookup.findChildViewById(view, R.id.text_active_tables) as TextView?
        val textCustomItem = ViewLookup.findChildViewById(view, R.id.text_custom_item) as TextView?
        val textCustomerEmpty = ViewLookup.findChildViewById(view, R.id.text_customer_empty) as TextView?
        val textPosTitle = ViewLookup.findChildViewById(view, R.id.text_pos_title) as TextView?
            ?: run {
                val resourceName = view.resources.getResourceName(R.id.text_pos_title)
                throw NullPointerException("Missing required view with ID: ".plus(resourceName))
            }
        val textQrOrders = ViewLookup.findChildViewById(view, R.id.text_qr_orders) as TextView?
        val textRapidScan = ViewLookup.findChildViewById(view, R.id.text_rapid_scan) as TextView?
        binding = PosLayoutBinding(
            drawerRoot, adContainer, buttonActiveTables, buttonCancelMerchantQrPayment,
            buttonConfirmMerchantQrPayment, buttonCustomItem, buttonCustomerAddNew, buttonCustomerCancel,
            buttonLockTerminal, buttonMorePayment, buttonOpenCategoryDrawer, buttonPayCard, buttonPayCash,
            buttonPayLater, buttonPayOther, buttonPayUpiQr, buttonQrOrders, buttonRapidScan,
            buttonSendToKitchen, buttonSplitPayment, buttonVoiceInput, chipPosCustomer, chipPosStaff,
            imageQrOrders, posCartHeader, posCartPanel, posCartRecyclerView, posCartToggle,
            posCategoryDivider, posCategoryDrawer, posDeliveryLabel, posDeliveryRow,
            posDeliveryValue, posDiscountLabel, posDiscountRow, posDiscountValue,
            drawerRoot, posEmptyCart, posPackingLabel, posPackingRow,
            posPackingValue, posPayBar, posProductRecyclerView, posSearchInput, posStickyBadge,
            posStickyCartBar, posStickyCartCard, posStickyItems, posStickySubtitle,
            posStickyTotal, posStickyViewCart, posSubtotal, posTaxLabel,
            posTaxRow, posTaxValue, posTotal, recyclerCategoryDrawer,
            textActiveTables, textPosTitle, textQrOrders
        )
        // Launched through w0_2.d with viewLifecycleOwner and given the root view. It starts only
        // after binding is set.
        viewLifecycleOwner.lifecycleScope.launch(block = PosViewTask(this, view, null, 1))
        val lockButton = binding!!.buttonLockTerminal
        val titleView = binding!!.textPosTitle
        lockButton.setOnClickListener(PosClickListener(this, 0))
        titleView.setOnLongClickListener(LongClickHandler(this, 3))
        val qrOrdersButton = binding!!.buttonQrOrders
        // The QR orders button is optional in the binding, so its listener is set only when the
        // button is present.
        if (qrOrdersButton != null) {
            qrOrdersButton.setOnClickListener(PosClickListener(this, 7))
        }
        val productRecycler = binding!!.posProductRecyclerView
        // Must come before applyImagePreference just below and gridSpanCount further down, both of
        // which read it.
        accessibilityPrefs = AccessibilityPrefs(requireContext())
        applyImagePreference()
        val isTablet = resources.configuration.smallestScreenWidthDp >= 600
        val drawerLayout = binding!!.drawerLayout
        val categoryDrawer = binding!!.posCategoryDrawer
        val drawerHandle = binding!!.buttonOpenCategoryDrawer
        val categoryRecycler = binding!!.recyclerCategoryDrawer
        categoryRecycler.setHasFixedSize(true)
        // Defaults to true when never saved, so the drawer starts pinned.
        val pinCategory = accessibilityPrefs.prefs.getBoolean("pref_pin_category_tablet", true)
        val categoryDivider: View? = binding!!.root.findViewById(R.id.pos_category_divider)
        // The saved pin state is applied before any drawer listener exists, so the first layout
        // already shows the right combination of drawer and handle.
        applyCategoryPin(categoryDrawer, drawerHandle, categoryDivider, pinCategory)
        val selectionHandler =
            CategorySelectionHandler(this, isTablet, drawerLayout, categoryDrawer, drawerHandle, categoryDivider)
        categoryAdapter = CategoryDrawerAdapter(selectionHandler)
        // The holder is created before the drag helper so DragStartCallback can capture it. The
        // helper is stored in it a few lines later and read only when a drag actually starts.
        val touchHelperRef = Ref.ObjectRef<ItemDragHelper>()
        categoryAdapter.onCategoryClick = PosCallback(this, 4)
        categoryAdapter.onItemLongClick = DragStartCallback(touchHelperRef, 8)
        categoryAdapter.onAllLongClick = PosCallback(this, 5)
        categoryRecycler.adapter = categoryAdapter
        val dragCallback = CategoryDragCallback(this)
        touchHelperRef.element = ItemDragHelper(dragCallback)
        // Connects the drag helper, built on CategoryDragCallback, to the category list.
        touchHelperRef.element.attachToRecyclerView(categoryRecycler)
        // The handle and the pin button share one listener class with different modes, and both
        // act on the same drawer, handle and divider.
        drawerHandle.setOnClickListener(DrawerToggleClickListener(categoryDrawer, drawerHandle, categoryDivider, 0))
        val pinButton: View? = view.findViewById(R.id.button_pin_category)
        if (pinButton != null) {
            pinButton.setOnClickListener(DrawerToggleClickListener(categoryDrawer, drawerHandle, categoryDivider, 1))
        }
        // The platform's minimum movement before a touch counts as a drag. All the swipe listeners
        // below share it.
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        // Edge width for the swipe listeners: 56 dp, for example 168 px at density 3.
        val swipeEdge = (56 * resources.displayMetrics.density).toInt()
        val drawerSwipeListener =
            DrawerSwipeItemTouchListener(categoryDrawer, swipeEdge, touchSlop, drawerHandle, categoryDivider)
        // Added as an item touch listener on the product grid, so it sees touch events before the
        // grid's children handle them.
        productRecycler.addOnItemTouchListener(drawerSwipeListener)
        // Each listener gets its own pair of holders, so the handle and header listeners share no
        // touch state.
        val handleDownX = FloatRef()
        val handleDownY = FloatRef()
        drawerHandle.setOnTouchListener(
            DrawerHandleTouchListener(handleDownX, handleDownY, touchSlop, categoryDrawer, drawerHandle, categoryDivider)
        )
        val categoryTouchListener =
            CategoryItemTouchListener(this, touchSlop, categoryDrawer, drawerHandle, categoryDivider)
        categoryRecycler.addOnItemTouchListener(categoryTouchListener)
        // The header listener is optional, like the header view itself.
        val headerContainer: View? = view.findViewById(R.id.pos_header_container)
        val headerDownX = FloatRef()
        val headerDownY = FloatRef()
        if (headerContainer != null) {
            headerContainer.setOnTouchListener(
                HeaderSwipeTouchListener(
                    categoryDrawer, swipeEdge, headerDownX, headerDownY, touchSlop, drawerHandle, categoryDivider
                )
            )
        }
        val cartRecycler = binding!!.posCartRecyclerView
        val totalView = binding!!.posTotal
        val cartPanel = binding!!.posCartPanel
        val emptyCartView = binding!!.posEmptyCart
        val searchInput = binding!!.posSearchInput
        val activeTablesButton = binding!!.buttonActiveTables
        val sendToKitchenButton = binding!!.buttonSendToKitchen
        val payCashButton = binding!!.buttonPayCash
        val payUpiButton = binding!!.buttonPayUpiQr
        val payCardButton = binding!!.buttonPayCard
        val payLaterButton = binding!!.buttonPayLater
        val cartToggle = binding!!.posCartToggle
        // Read once per view creation. canScan controls the visibility of both scan buttons and
        // the automatic scanner starts below.
        val capabilities = deviceCapabilityManager.detectFeatures()
        val canScan = capabilities.hasCameraScanner
        // Comes from a boolean resource, so it can differ by configuration qualifier.
        val showQuickSections = resources.getBoolean(R.bool.pos_show_quick_sections)
        val spanCount = gridSpanCount()
        // Two extra grid managers with the same span count are passed to the state collector along
        // with showQuickSections.
        val quickSectionManager = GridLayoutManager(requireContext(), spanCount)
        val secondQuickSectionManager = GridLayoutManager(requireContext(), spanCount)
        productRecycler.layoutManager = GridLayoutManager(requireContext(), spanCount)
        productRecycler.setHasFixedSize(true)
        productRecycler.itemAnimator = null
        productRecycler.setItemViewCacheSize(8)
        // The adapters built at construction are attached here again, so they survive across
        // views.
        productRecycler.adapter = productGridAdapter
        cartRecycler.layoutManager = LinearLayoutManager(requireContext())
        cartRecycler.setHasFixedSize(true)
        cartRecycler.adapter = cartAdapter
        // Visibility follows pref_show_grid_btn and is shown by default. onResume repeats this
        // check.
        val densityToggle: View? = binding!!.root.findViewById(R.id.button_toggle_density)
        if (densityToggle != null) {
            densityToggle.visibility =
                if (accessibilityPrefs.prefs.getBoolean("pref_show_grid_btn", true)) View.VISIBLE else View.GONE
        }
        if (densityToggle != null) {
            densityToggle.setOnClickListener(ClickHandler(11, this, productRecycler))
        }
        val voiceInputButton: View? = view.findViewById(R.id.button_voice_input)
        if (voiceInputButton != null) {
            voiceInputButton.setOnClickListener(PosClickListener(this, 1))
        }
        val customItemButton: View? = view.findViewById(R.id.button_custom_item)
        if (customItemButton != null) {
            customItemButton.setOnClickListener(PosClickListener(this, 2))
        }
        val cartHeader = binding!!.posCartHeader
        val stickyCartBar = binding!!.posStickyCartBar
        val stickyCartCard = binding!!.posStickyCartCard
        val stickyItems = binding!!.posStickyItems
        val stickyTotal = binding!!.posStickyTotal
        val stickyBadge = binding!!.posStickyBadge
        val stickyViewCart = binding!!.posStickyViewCart
        if (stickyCartBar != null) {
            // Leave room for the sticky cart bar below the product grid.
            val bottomPadding = TypedValue.applyDimension(1, 80.0f, resources.displayMetrics).toInt()
            // 80 dp replaces only the bottom padding, for example 240 px at density 3. The other
            // sides keep their values.
            productRecycler.setPadding(
                productRecycler.paddingLeft,
                productRecycler.paddingTop,
                productRecycler.paddingRight,
                bottomPadding
            )
        }
        // Built from the same views as the back callback below.
        stickyCartController = CartPanelHolder(cartPanel, stickyCartBar, this, stickyCartCard)
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and a new one is added when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            PosBackCallback(cartPanel, stickyCartBar, this, stickyCartCard)
        )
        val payBar = binding!!.posPayBar
        val upiButton = binding!!.buttonPayUpiQr
        // Runs only on layouts with a sticky cart bar. The cart header, toggle and panel clicks,
        // both chip listeners and the cart list touch listener are wired only in this branch.
        if (stickyCartBar != null) {
            if (stickyCartCard != null) {
                stickyCartCard.setOnClickListener(CartPanelClickListener(cartPanel, stickyCartBar, this, stickyCartCard))
            }
            cartHeader.setOnClickListener(CartPanelClickListener(cartPanel, this, stickyCartCard, stickyCartBar, 1))
            if (cartToggle != null) {
                cartToggle.setOnClickListener(CartPanelClickListener(cartPanel, this, stickyCartCard, stickyCartBar, 2))
            }
            cartPanel.setOnClickListener(CartPanelClickListener(cartPanel, this, stickyCartCard, stickyCartBar, 3))
            binding!!.chipPosStaff.setOnClickListener(PosClickListener(this, 3))
            binding!!.chipPosStaff.setOnCloseIconClickListener(PosClickListener(this, 4))
            binding!!.chipPosCustomer.setOnClickListener(PosClickListener(this, 5))
            binding!!.chipPosCustomer.setOnCloseIconClickListener(PosClickListener(this, 6))
            binding!!.posCartRecyclerView.setOnTouchListener(
                CartPanelTouchListener(cartPanel, stickyCartBar, this, stickyCartCard)
            )
        }
        searchInput.addTextChangedListener(InputTextWatcher(this, 4))
        val rapidScanButton = binding!!.buttonRapidScan
        val scanProductButton: View? = binding!!.root.findViewById(R.id.button_scan_product)
        // Scan buttons are hidden, not merely disabled, when the device has no camera.
        rapidScanButton.visibility = if (canScan) View.VISIBLE else View.GONE
        if (scanProductButton != null) {
            scanProductButton.visibility = if (canScan) View.VISIBLE else View.GONE
        }
        // One PosAction is shared by both scan buttons. ActionClickListener's mode number is what
        // differs between them.
        val scanAction = PosAction(this, 0)
        rapidScanButton.setOnClickListener(ActionClickListener(scanAction, 0))
        if (scanProductButton != null) {
            scanProductButton.setOnClickListener(ActionClickListener(scanAction, 1))
        }
        // Each launch argument is removed once used, so recreating the view, as after rotation,
        // does not repeat the action.
        val payingSaleId = arguments?.getString("payingSaleId")
        if (payingSaleId != null && !payingSaleId.isBlank()) {
            arguments?.remove("payingSaleId")
            val posViewModel = viewModel
            // Launched through w0_2.f on the view model rather than on viewLifecycleOwner, so
            // loading this sale is not bound to the current view.
            posViewModel.viewModelScope.launch(block = SaleLoadTask(posViewModel, payingSaleId, 0))
        }
        val scannedCode = arguments?.getString("scannedCode")
        // Held in a BooleanRef because the state collector receives this same object and can read
        // or change it after this method returns.
        val openCartImmediately = Ref.BooleanRef()
        val openCart = arguments?.getBoolean("openCartImmediately") == true
        openCartImmediately.element = openCart
        if (openCart) {
            arguments?.remove("openCartImmediately")
            showCartPanel(cartPanel, stickyCartBar, this, stickyCartCard)
        }
        // At most one start action runs: a scanned code wins over the rapid scanner, which wins
        // over the regular scanner. Without a camera, the auto-start flags stay in arguments.
        if (scannedCode != null && !scannedCode.isBlank()) {
            arguments?.remove("scannedCode")
            viewLifecycleOwner.lifecycleScope.launch { viewModel.scanBarcode(scannedCode)?.let { searchInput.setText(it) } }
        } else if (arguments?.getBoolean("autoStartRapidScanner") == true && canScan) {
            arguments?.remove("autoStartRapidScanner")
            viewLifecycleOwner.lifecycleScope.launch { PosFragmentActions(this@PosFragment, 0).run() }
        } else if (arguments?.getBoolean("autoStartScanner") == true && canScan) {
            arguments?.remove("autoStartScanner")
            viewLifecycleOwner.lifecycleScope.launch { viewModel.scanFromCamera(requireActivity())?.let { searchInput.setText(it) } }
        }
        // Keyboard-wedge scans (MainActivity.dispatchKeyEvent) take the scanned code's way while the view lives.
        viewLifecycleOwner.lifecycleScope.launch { paymentSettingsStore.flow.collectLatest { code -> viewModel.scanBarcode(code)?.let { searchInput.setText(it) } } }
        val paymentHandler = PaymentResultHandler(this, 0)
        // The listeners are registered on parentFragmentManager with this fragment as lifecycle
        // owner. Results are delivered only while it is at least started, and registering the same
        // key again replaces the earlier listener.
        parentFragmentManager.setFragmentResultListener("payment_request", this, FragmentResultListener { key, result -> paymentHandler(key, result) })
        val merchantQrHandler = PaymentResultHandler(this, 1)
        parentFragmentManager.setFragmentResultListener("merchant_qr_payment_request", this, FragmentResultListener { key, result -> merchantQrHandler(key, result) })
        val cashHandler = PaymentResultHandler(this, 2)
        parentFragmentManager.setFragmentResultListener("cash_payment_request", this, FragmentResultListener { key, result -> cashHandler(key, result) })
        payCashButton.setOnClickListener(PosClickListener(this, 8))
        payUpiButton.setOnClickListener(PosClickListener(this, 9))
        payCardButton.setOnClickListener(PosClickListener(this, 10))
        payLaterButton.setOnClickListener(PosClickListener(this, 11))
        binding!!.buttonSplitPayment.setOnClickListener(PosClickListener(this, 12))
        // "Other payment" and "More" open the payment-method dialog (the graph's paymentDialogFragment); its choice comes back as payment_request.
        listOfNotNull(buttonPayOther, buttonMorePayment).forEach { it.setOnClickListener { NavHostFragment.findNavController(this).navigate(R.id.paymentDialogFragment) } }
        sendToKitchenButton.setOnClickListener(PosClickListener(this, 13))
        activeTablesButton.setOnClickListener(PosClickListener(this, 14))
        viewLifecycleOwner.lifecycleScope.launch { PosFragmentActions(this@PosFragment, 3).run() }
        // The view model's messages (a refused stock line, scan results, sale errors) show as toasts.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.messageFlow.collect { PosFragmentStatusUpdater(this@PosFragment, it, 2) } }
        // The category panel follows the shop's categories, with the products for their pictures (ShopTaskCoroutine kind 0).
        viewLifecycleOwner.lifecycleScope.launch {
            combine(viewModel.categoriesFlow, viewModel.uiState.map { it.products }.distinctUntilChanged()) { categories, products -> categories to products }
                .collectLatest(ShopTaskCoroutine(0, null, this@PosFragment) as suspend (Pair<List<CategoryEntity>, List<ProductEntity>>) -> Unit)
        }
        // A finished sale opens its receipt and plays the success audio (UiUpdateCoroutine variant 2).
        viewLifecycleOwner.lifecycleScope.launch { viewModel.saleEvents.collect { UiUpdateCoroutine(2, it, this@PosFragment, null, this).invokeSuspend() } }
        // Both holders start null and are given to the collector, which is the only code that uses
        // them afterwards.
        val firstStateRef = Ref.ObjectRef<Any?>()
        val secondStateRef = Ref.ObjectRef<Any?>()
        // The collector receives nearly every view and manager set up above, so it must start
        // after they exist. It is launched with viewLifecycleOwner.
        viewLifecycleOwner.lifecycleScope.launch(
            block = PosStateCollector(
                this, firstStateRef, secondStateRef, cartHeader, payUpiButton, upiButton, totalView,
                stickyTotal, emptyCartView, cartRecycler, payBar,
                stickyItems, stickyBadge, stickyViewCart, stickyCartBar, cartPanel,
                stickyCartCard, openCartImmediately, payCashButton, payLaterButton, sendToKitchenButton,
                quickSectionManager, secondQuickSectionManager, showQuickSections, view, capabilities, titleView,
                activeTablesButton, rapidScanButton, scanProductButton, lockButton, payCardButton, searchInput
            )
        )
        // Starts the walkthrough only while the onboarding tour is at the FIRST_BILL_POS step,
        // posting it on the root view 600 ms later.
        if (onboardingPreferences.isWalkthroughActive() && onboardingPreferences.getCurrentPhase() == SetupStatus.FIRST_BILL_POS) {
            view.postDelayed(WalkthroughTask(21, this, view), 600L)
        }
    }

    /**
     * Runs its body once per instance. Later calls keep the first wrapper, and the getContext flag
     * is read from the host context at the same moment.
     */
    fun initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * The injected flag makes repeated calls do nothing. Each dependency comes from an app
     * component provider, and the casts require the generated component to be
     * FragmentComponentImpl.
     */
    fun inject() {
        if (!injected) {
            injected = true
            val injector = generatedComponent() as PosFragmentInjector
            val fragment = UnsafeCasts.unsafeCast<PosFragment>(this)
            val appComponent = (injector as FragmentComponentImpl).singletonCImpl
            fragment.deviceCapabilityManager = appComponent.featureDetectorProvider.get() as FeatureDetector
            fragment.paymentSettingsStore = appComponent.scanBufferProvider.get() as ScanBuffer
            fragment.orderSyncManager = appComponent.speechAnnouncerProvider.get() as SpeechAnnouncer
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get() as SettingsRepository
            fragment.salesRepository = appComponent.salesRepositoryProvider.get() as SalesRepository
            fragment.authRepository = appComponent.authRepositoryProvider.get() as AuthRepository
            fragment.licenseRepository = appComponent.licenseRepositoryProvider.get() as LicenseRepository
            fragment.onboardingPreferences = appComponent.onboardingTourPrefsProvider.get() as OnboardingTourPrefs
            fragment.customItemHistory = RecentItemHistory(fragment.requireContext())
            fragment.logger = Logger2()
        }
    }

    /**
     * returnToPayment is passed to both the pick handler and the add-new listener, which share the
     * same dialog.
     */
    fun showCustomerSelector(customers: List<CustomerEntity>, returnToPayment: Boolean) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_customer_selector, null, false)
        val searchInput: EditText = dialogView.findViewById(R.id.input_customer_search)
        val recycler: RecyclerView = dialogView.findViewById(R.id.recycler_customer_choices)
        val emptyView: TextView = dialogView.findViewById(R.id.text_customer_empty)
        val addNewButton: Button = dialogView.findViewById(R.id.button_customer_add_new)
        val cancelButton: Button = dialogView.findViewById(R.id.button_customer_cancel)
        val context = requireContext()
        val builder = CustomDialogBuilder(context)
        builder.setView(dialogView)
        val dialog = builder.create()
        val pickHandler = CustomerPickHandler(this, dialog, returnToPayment)
        val adapter = ChoiceListAdapter(pickHandler)
        val sortKey = app.license.SortComparator(8)
        // Sorted once. The search watcher filters this sorted list, so matches keep the sorted
        // order.
        val sortedCustomers = customers.sortedWith(SelectorComparator(sortKey, 3))
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        recycler.setHasFixedSize(false)
        searchInput.addTextChangedListener(CustomerSearchWatcher(sortedCustomers, adapter, recycler, emptyView, 1))
        // Starting with an empty query fills the list, or shows the empty message when there are
        // no customers.
        filterCustomers(sortedCustomers, adapter, recycler, emptyView, "")
        addNewButton.setOnClickListener(AddCustomerClickListener(this, dialog, returnToPayment))
        cancelButton.setOnClickListener { dialog.dismiss() }
        DialogStyler.applyDialogColors(dialog)
        val window = dialog.window
        if (window != null) {
            // A ColorDrawable of 0 is fully transparent, so the styled custom view supplies the
            // visible frame. It is set before the dialog is shown.
            window.setBackgroundDrawable(ColorDrawable(0))
        }
        dialog.show()
        val shownWindow = dialog.window
        if (shownWindow != null) {
            // Set after show, when the window exists with its final attributes: 90% of the display
            // width, for example 972 px on a 1080 px display.
            shownWindow.setLayout((resources.displayMetrics.widthPixels * 0.9f).toInt(), -2)
        }
    }

    /**
     * The framework can call this overload as well. Once a wrapper exists, the precondition
     * rejects attaching to a different activity, so this fragment must not be retained across
     * activities.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val context = componentContext
        Preconditions.checkState(
            context == null || FragmentComponentManager.findActivity(context) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initializeComponentContext()
        inject()
    }
}

// The view names of fragment_pos for the binding's fields (the constructor takes them in this order).
internal val PosLayoutBinding.buttonActiveTables: View get() = cartView
internal val PosLayoutBinding.buttonLockTerminal: MaterialButton get() = holdButton
internal val PosLayoutBinding.buttonOpenCategoryDrawer: LinearLayout get() = keypadLayout
internal val PosLayoutBinding.buttonPayCard: MaterialButton get() = cashButton
internal val PosLayoutBinding.buttonPayCash: MaterialButton get() = cardButton
internal val PosLayoutBinding.buttonPayLater: MaterialButton get() = upiButton
internal val PosLayoutBinding.buttonPayUpiQr: MaterialButton get() = payLaterButton
internal val PosLayoutBinding.buttonQrOrders: View? get() = headerView
internal val PosLayoutBinding.buttonRapidScan: View get() = footerView
internal val PosLayoutBinding.buttonSendToKitchen: MaterialButton get() = clearButton
internal val PosLayoutBinding.buttonSplitPayment: MaterialButton get() = checkoutButton
internal val PosLayoutBinding.chipPosCustomer: Chip get() = categoryChip
internal val PosLayoutBinding.chipPosStaff: Chip get() = taxChip
internal val PosLayoutBinding.posCartHeader: TextView get() = titleText
internal val PosLayoutBinding.posCartPanel: LinearLayout get() = headerLayout
internal val PosLayoutBinding.posCartRecyclerView: RecyclerView get() = productList
internal val PosLayoutBinding.posCartToggle: View? get() = searchDivider
internal val PosLayoutBinding.posCategoryDrawer: LinearLayout get() = customerLayout
internal val PosLayoutBinding.posEmptyCart: TextView get() = sideText
internal val PosLayoutBinding.posPayBar: LinearLayout get() = taxLayout
internal val PosLayoutBinding.posProductRecyclerView: RecyclerView get() = taxList
internal val PosLayoutBinding.posSearchInput: TextInputEditText get() = searchInput
internal val PosLayoutBinding.posStickyBadge: TextView? get() = searchHint
internal val PosLayoutBinding.posStickyCartBar: LinearLayout? get() = searchLayout
internal val PosLayoutBinding.posStickyCartCard: MaterialCardView? get() = searchCard
internal val PosLayoutBinding.posStickyItems: TextView? get() = searchResultText
internal val PosLayoutBinding.posStickyTotal: TextView? get() = searchStatusText
internal val PosLayoutBinding.posStickyViewCart: MaterialButton? get() = searchButton
internal val PosLayoutBinding.posTotal: TextView get() = notesCountText
internal val PosLayoutBinding.recyclerCategoryDrawer: RecyclerView get() = notesList
internal val PosLayoutBinding.textPosTitle: TextView get() = taxLabelText
internal val PosLayoutBinding.root: DrawerLayout get() = drawerLayout

/** Views of the inflated layout, looked up by id like a generated binding does. */
private object ViewLookup {
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}

private val PosUiState.total: Double get() = totalAmount
private fun PaymentUtils.formatAmount(amount: Double): String = formatCurrencyAmount(amount)
