/*
 * Handles taps on the point-of-sale screen. The constructor's actionId picks which branch of
 * onClick runs on every click. Most branches read the current snapshot from
 * fragment.viewModel.checkoutState and then either call a view-model method directly or open a
 * sheet or dialog whose helper listeners take over. The custom-item branch wires many small
 * listeners around one shared quantity box. The split-payment branch wires three amount fields to
 * one watcher type, so those helpers only work together when built from the same objects here. Any
 * actionId not matched by 0 to 13 launches PosFragmentActions in the view lifecycle scope.
 */
package app.pos.ui

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.activitytasks.StartupCoroutine2
import app.auth.ActionClickListener
import app.auth.DialogClickListener2
import app.auth.DispatchingClickListener
import app.currency.CurrencyFormatter
import app.customers.DialogClickListener
import app.customers.OnActionClickListener
import app.datastore.parseStaffMembers
import app.menu.PaymentUtils
import app.orders.QrOrdersBottomSheet
import app.speech.VoiceInputBottomSheet
import com.oblelin.datafleepos.MainActivity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// One listener type for the POS screen controls; actionId selects the control.
class PosActionClickListener(
    private val fragment: PosFragment,
    private val actionId: Int
) : View.OnClickListener {
    /**
     * All checkout state is read at click time rather than at construction, so one listener
     * instance stays correct as the cart, settings and selections change.
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                // The as? cast yields null when the fragment has no activity or is hosted by
                // another activity type, and the tap is then ignored.
                val activity = fragment.activity as? MainActivity
                if (activity != null) {
                    // The flag is set once the owner PIN has unlocked staff mode: then the tap locks
                    // the terminal again (StartupCoroutine2 task 0); otherwise it asks for the PIN,
                    // whose right entry unlocks (PinUnlockClickListener).
                    if (activity.isStaffModeLocked) {
                        activity.lifecycleScope.launch { StartupCoroutine2(0, activity)(this) }
                    } else {
                        activity.showPinDialog { }
                    }
                }
            }
            1 -> {
                // Only a check result of 0 opens the voice sheet on this tap; any other result
                // sends the permission string to scanResultLauncher instead, and no sheet is
                // shown.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.RECORD_AUDIO") == 0) {
                    VoiceInputBottomSheet().show(fragment.childFragmentManager, "VoiceInputBottomSheet")
                } else {
                    fragment.scanResultLauncher.launch("android.permission.RECORD_AUDIO")
                }
            }
            2 -> {
                val context = fragment.requireContext()
                val sheet = BottomSheetDialog(context, R.style.ThemeOverlay_Oblelin_BottomSheetDialog)
                val view2 = fragment.layoutInflater.inflate(R.layout.dialog_custom_item_bottom_sheet, null)
                sheet.setContentView(view2)
                val window: Window? = sheet.window
                if (window != null) {
                    // SOFT_INPUT_ADJUST_RESIZE
                    window.setSoftInputMode(16)
                }
                // Open fully expanded and skip the collapsed state
                sheet.behavior.state = 3
                sheet.behavior.skipCollapsed = true
                val nestedScrollView: NestedScrollView = view2.findViewById(R.id.custom_item_scroll_view)
                val layout_custom_price: TextInputLayout = view2.findViewById(R.id.layout_custom_price)
                val textInputEditText: TextInputEditText = view2.findViewById(R.id.input_custom_price)
                val materialAutoCompleteTextView: MaterialAutoCompleteTextView = view2.findViewById(R.id.input_custom_name)
                // The recent-names strip and its chip row are nullable lookups, so layouts without
                // them still work; the branch below either hides the strip or fills the row.
                val horizontalScrollView: HorizontalScrollView? = view2.findViewById(R.id.scroll_recent_custom_names)
                val linearLayout: LinearLayout? = view2.findViewById(R.id.layout_recent_custom_chips)
                val textView: TextView = view2.findViewById(R.id.text_custom_quantity)
                val view3: View = view2.findViewById(R.id.btn_qty_decrease)
                val view4: View = view2.findViewById(R.id.btn_qty_increase)
                val textInputEditText_btn_custom_cancel: View = view2.findViewById(R.id.btn_custom_cancel)
                val materialButtonBtn_custom_add: MaterialButton = view2.findViewById(R.id.btn_custom_add)
                // One mutable quantity box, starting at 1.0, goes to the name-pick listener, the
                // chips, the price watcher, both steppers and the add button. A change made by any
                // of them is therefore what the add button later reads.
                val quantity = Ref.DoubleRef()
                quantity.element = 1.0
                // The currency prefix is trimmed and given exactly one trailing space, so the
                // prefix always ends in a single space before the price digits.
                layout_custom_price.prefixText = CurrencyFormatter.currencySymbol().trim().toString() + " "
                // The shop id is read once and reused for both the recent-name lookup and the add
                // button, so suggestions and saved names use the same shop key.
                val shopId = fragment.viewModel.checkoutState.value.settings.shopId
                val recentItemHistory = fragment.customItemHistory
                val recentNames = recentItemHistory.getRecentNames(shopId)
                val context2 = fragment.requireContext()
                materialAutoCompleteTextView.setAdapter(ArrayAdapter(context2, R.layout.item_custom_name_suggestion, R.id.text_suggestion_name, recentNames))
                // Sizes are dp values scaled by screen density and truncated to whole pixels. At
                // density 2.75 the list is 495 px tall and sits 16 px (16.5 truncated) below the
                // field.
                materialAutoCompleteTextView.dropDownHeight = (fragment.resources.displayMetrics.density * 180).toInt()
                materialAutoCompleteTextView.dropDownVerticalOffset = (fragment.resources.displayMetrics.density * 6).toInt()
                materialAutoCompleteTextView.setDropDownBackgroundResource(R.drawable.bg_dropdown_popup)
                // Choosing a suggestion hands the price field, the quantity box and the add button
                // to the listener, the same trio each recent-name chip below receives.
                materialAutoCompleteTextView.setOnItemClickListener(PosItemClickListener(textInputEditText, quantity, materialButtonBtn_custom_add))
                // One DeferredViewAction instance serves both focus and click, so either way into
                // the name field runs the same logic against the same recentNames list.
                val showSuggestions = DeferredViewAction(view2, materialAutoCompleteTextView, fragment, nestedScrollView, recentNames, 0)
                materialAutoCompleteTextView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSuggestions() }
                materialAutoCompleteTextView.setOnClickListener(DispatchingClickListener(showSuggestions, 14))
                // At most four recent names become chips. With no names, or with either container
                // missing, the strip is hidden if it exists, so no empty row is left on screen.
                val listTake = recentNames.take(4)
                if (listTake.isEmpty() || horizontalScrollView == null || linearLayout == null) {
                    if (horizontalScrollView != null) {
                        horizontalScrollView.visibility = 8
                    }
                } else {
                    horizontalScrollView.visibility = 0
                    // Removing existing children first leaves the row holding only the chips built
                    // in this loop.
                    linearLayout.removeAllViews()
                    for (str in listTake) {
                        // Each chip is inflated with attachToRoot false and then added explicitly,
                        // so it takes layout params from the row; the cast requires the chip
                        // layout's root to be a MaterialButton.
                        val materialButton = fragment.layoutInflater.inflate(R.layout.item_recent_custom_chip, linearLayout, false) as MaterialButton
                        materialButton.text = str
                        materialButton.setOnClickListener(OnActionClickListener(materialAutoCompleteTextView, str, textInputEditText, quantity, materialButtonBtn_custom_add, 1))
                        linearLayout.addView(materialButton)
                    }
                }
                // Price edits go through a watcher that also receives the price layout, the
                // quantity box and the add button.
                textInputEditText.addTextChangedListener(FilterTextWatcher(layout_custom_price, textInputEditText, quantity, materialButtonBtn_custom_add, 0))
                // Each price chip is optional in the layout, so a missing one is skipped. Each
                // chip that is present gets AmountClickListener on the price field with its own
                // mode number.
                val chip_price_10: View? = view2.findViewById(R.id.chip_price_10)
                if (chip_price_10 != null) {
                    chip_price_10.setOnClickListener(AmountClickListener(textInputEditText, 1))
                }
                val chip_price_20: View? = view2.findViewById(R.id.chip_price_20)
                if (chip_price_20 != null) {
                    chip_price_20.setOnClickListener(AmountClickListener(textInputEditText, 2))
                }
                val chip_price_50: View? = view2.findViewById(R.id.chip_price_50)
                if (chip_price_50 != null) {
                    chip_price_50.setOnClickListener(AmountClickListener(textInputEditText, 3))
                }
                val chip_price_100: View? = view2.findViewById(R.id.chip_price_100)
                if (chip_price_100 != null) {
                    chip_price_100.setOnClickListener(AmountClickListener(textInputEditText, 4))
                }
                val chip_price_200: View? = view2.findViewById(R.id.chip_price_200)
                if (chip_price_200 != null) {
                    chip_price_200.setOnClickListener(AmountClickListener(textInputEditText, 5))
                }
                val chip_price_500: View? = view2.findViewById(R.id.chip_price_500)
                if (chip_price_500 != null) {
                    chip_price_500.setOnClickListener(AmountClickListener(textInputEditText, 0))
                }
                // Decrease and increase share one listener type, told apart by the last argument.
                // Both update the quantity box and are also given the visible count text, the
                // price field and the add button.
                view3.setOnClickListener(QuantityStepperListener(quantity, textView, textInputEditText, materialButtonBtn_custom_add, 0))
                view4.setOnClickListener(QuantityStepperListener(quantity, textView, textInputEditText, materialButtonBtn_custom_add, 1))
                textInputEditText_btn_custom_cancel.setOnClickListener { sheet.dismiss() }
                // The add button receives every input, the quantity box, the shop id and the sheet
                // itself.
                materialButtonBtn_custom_add.setOnClickListener(ActionClickListener(textInputEditText, layout_custom_price, materialAutoCompleteTextView, fragment, quantity, shopId, sheet, 1))
                textInputEditText.setOnFocusChangeListener { field, hasFocus -> if (hasFocus) nestedScrollView.post { nestedScrollView.smoothScrollTo(0, field.bottom) } }
                // The price field and fragment go to a listener that runs only once the sheet is
                // displayed, which is why it is attached before show().
                sheet.setOnShowListener(FocusOnShowListener(textInputEditText, fragment))
                sheet.show()
            }
            3 -> {
                // Index 0 is the no-staff choice, indices 1 to n are the parsed staff in order,
                // and index n+1 is the add-new entry; with two staff the picker has four rows. The
                // click listener gets both lists so it can map a row back to a staff member.
                val listParseStaffMembers = parseStaffMembers(fragment.viewModel.checkoutState.value.settings.staffMembersJson)
                val arrayList = ArrayList<String>()
                arrayList.add("None / Default")
                for (staffMember in listParseStaffMembers) {
                    arrayList.add(staffMember.displayName)
                }
                arrayList.add("+ Add New Staff Member")
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("Select Billing Staff")
                builder.setItems(arrayList.toTypedArray(), DialogClickListener(fragment, arrayList, listParseStaffMembers, 2))
                builder.setNegativeButton("Cancel", null)
                builder.show()
            }
            // Clears the billing staff immediately, with no dialog.
            4 -> fragment.viewModel.setSelectedStaff(null)
            // The false flag here, against true in the pay-later branch, is the only difference
            // between the two ways the customer selector is opened.
            5 -> fragment.showCustomerSelector(fragment.viewModel.checkoutState.value.customers, false)
            6 -> fragment.viewModel.savedStateHandle.set<String?>("selected_customer_id", null)
            7 -> {
                val qrOrdersBottomSheet = QrOrdersBottomSheet()
                qrOrdersBottomSheet.orderAdapter = PosProductEventHandler(fragment, 7)
                qrOrdersBottomSheet.show(fragment.childFragmentManager, "QrOrdersBottomSheet")
            }
            8 -> {
                // Order mode is trimmed and lowercased with Locale.ROOT, so " Self_Order " matches
                // "self_order" regardless of the device locale.
                val string = fragment.viewModel.checkoutState.value.settings.orderMode.trim()
                val lowerCase = string.lowercase(Locale.ROOT)
                val zContains = listOf("self_order", "customer_billing").contains(lowerCase)
                val dTotalAmount = fragment.viewModel.checkoutState.value.totalAmount
                // Self-order and customer-billing modes record cash at once, as does any total
                // that is not above zero (including NaN). Only a positive total in other modes
                // opens the cash dialog. For example, a 12.50 total in another mode opens the
                // dialog, while 0.0 records immediately.
                if (zContains || !(dTotalAmount > 0.0)) {
                    fragment.viewModel.completeSale("CASH")
                } else {
                    val settings = fragment.viewModel.checkoutState.value.settings
                    val cashPaymentDialog = CashPaymentDialogFragment()
                    // The bill total, currency code and country passed to the dialog all come from
                    // the same checkout snapshot read above.
                    cashPaymentDialog.arguments = bundleOf(
                        "bill_total" to dTotalAmount,
                        "currency_code" to settings.currencyCode,
                        "country" to settings.country
                    )
                    // This dialog is shown on the parent fragment manager, whereas the sheets in
                    // this class use the child manager.
                    cashPaymentDialog.show(fragment.parentFragmentManager, "CashPaymentDialogFragment")
                }
            }
            9 -> PosFragment.startUpiPayment(fragment)
            10 -> {
                // A card tap does nothing unless the total is above zero and the cart has items.
                if (!(fragment.viewModel.checkoutState.value.totalAmount <= 0.0) && fragment.viewModel.checkoutState.value.cartItems.isNotEmpty()) {
                    val string2 = fragment.viewModel.checkoutState.value.settings.orderMode.trim()
                    val lowerCase2 = string2.lowercase(Locale.ROOT)
                    // In self-order and customer-billing modes, no payment is recorded here.
                    // Instead, a dialog offers Pay at Counter, handled by PosDialogClickListener
                    // mode 1. All other modes record CARD directly.
                    if (listOf("self_order", "customer_billing").contains(lowerCase2)) {
                        val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                        builder.setTitle("Complete Payment at Counter")
                        builder.setMessage("Please complete card payment with the cashier at the counter. Your order will remain unpaid until payment is confirmed.")
                        builder.setPositiveButton("Pay at Counter", PosDialogClickListener(fragment, 1))
                        builder.setNegativeButton("Cancel", null)
                        builder.show()
                    } else {
                        fragment.viewModel.completeSale("CARD")
                    }
                }
            }
            11 -> {
                // Pay Later needs a customer. The first tap with none opens the selector in its
                // pay-later form, and PAY_LATER is recorded only on a tap made once a customer is
                // selected.
                if (fragment.viewModel.checkoutState.value.selectedCustomer == null) {
                    fragment.showCustomerSelector(fragment.viewModel.checkoutState.value.customers, true)
                } else {
                    fragment.viewModel.completeSale("PAY_LATER")
                }
            }
            12 -> {
                val dTotalAmount2 = fragment.viewModel.checkoutState.value.totalAmount
                // An empty cart or a non-positive total shows a short toast and builds no dialog.
                if (fragment.viewModel.checkoutState.value.cartItems.isEmpty() || dTotalAmount2 <= 0.0) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.pos_split_cart_empty), 0).show()
                } else {
                    val localeContext = fragment.requireContext()
                    val currencyConfigPaymentFormat = CurrencyFormatter.createProfile()
                    val linearLayout2 = LinearLayout(localeContext)
                    // The fields are stacked vertically, and the padding values are raw pixels.
                    linearLayout2.orientation = 1
                    linearLayout2.setPadding(48, 24, 48, 8)
                    val currencyLabel = currencyConfigPaymentFormat.upiLabel
                    val textInputEditText_createAmountInput = PosFragment.createAmountInput(localeContext, fragment.getString(R.string.pos_split_cash))
                    // The middle field is labelled with the currency label plus " amount", the
                    // same label the title below includes when hasCurrencyLabel is true.
                    val textInputEditText_createAmountInput2 = PosFragment.createAmountInput(localeContext, currencyLabel + " amount")
                    val textInputEditText_createAmountInput3 = PosFragment.createAmountInput(localeContext, fragment.getString(R.string.pos_split_card))
                    val textView_createAmountInput = TextView(localeContext)
                    textView_createAmountInput.text = fragment.getString(R.string.pos_split_total, PaymentUtils.formatCurrencyAmount(dTotalAmount2))
                    textView_createAmountInput.textSize = 16.0f
                    textView_createAmountInput.setTypeface(textView_createAmountInput.typeface, 1)
                    linearLayout2.addView(textView_createAmountInput)
                    linearLayout2.addView(textInputEditText_createAmountInput)
                    linearLayout2.addView(textInputEditText_createAmountInput2)
                    linearLayout2.addView(textInputEditText_createAmountInput3)
                    val textView_createAmountInput2 = TextView(localeContext)
                    textView_createAmountInput2.setPadding(0, 16, 0, 0)
                    textView_createAmountInput2.textSize = 14.0f
                    linearLayout2.addView(textView_createAmountInput2)
                    val str3 = if (currencyConfigPaymentFormat.upiLabel.isNotBlank()) "Split payment (Cash + $currencyLabel / Card)" else "Split payment (Cash + Card)"
                    val builder = MaterialAlertDialogBuilder(localeContext)
                    builder.setTitle(str3)
                    builder.setView(linearLayout2)
                    builder.setPositiveButton(R.string.pos_split_complete, null)
                    builder.setNegativeButton(android.R.string.cancel, null)
                    val alertDialog = builder.create()
                    // Each of the three fields gets its own watcher, built from the total, all
                    // three fields, the status text and the dialog. An edit in any one field is
                    // therefore handled with the whole set in view.
                    for (obj in listOf(textInputEditText_createAmountInput, textInputEditText_createAmountInput2, textInputEditText_createAmountInput3)) {
                        obj.addTextChangedListener(PosTextWatcher(dTotalAmount2, localeContext, textInputEditText_createAmountInput, textInputEditText_createAmountInput2, textInputEditText_createAmountInput3, textView_createAmountInput2, fragment, alertDialog))
                    }
                    // The show listener takes the same arguments as the watchers and is attached
                    // before show(), so it runs on the dialog's first display.
                    val showListener = AddCustomerDialogShowListener(dTotalAmount2, localeContext, textInputEditText_createAmountInput, textInputEditText_createAmountInput2, textInputEditText_createAmountInput3, textView_createAmountInput2, fragment, alertDialog)
                    val dialog: Dialog = alertDialog
                    dialog.setOnShowListener(showListener)
                    dialog.show()
                }
            }
            13 -> {
                val str4 = fragment.viewModel.customerNameFlow.value
                // A missing or blank customer name opens the table picker instead of finalizing
                // the sale; when a name is present, the sale is finalized at once.
                if (str4 == null || str4.isBlank()) {
                    val function1 = PosProductEventHandler(fragment, 8)
                    val contextRequireContext3 = fragment.requireContext()
                    // A blank shop id becomes null before the table lookup, and the !! throws if
                    // the shop id is null.
                    var shopId2: String? = fragment.viewModel.checkoutState.value.settings.shopId
                    if (shopId2!!.isBlank()) {
                        shopId2 = null
                    }
                    val array = TablePreferences(contextRequireContext3, 13).getTables(shopId2).toTypedArray()
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    builder.setTitle("Select Table")
                    // The same array goes to the listener so a tapped row index maps back to its
                    // table name. The Custom Table button uses mode 10 with the fragment and the
                    // same PosProductEventHandler.
                    builder.setItems(array, DialogClickListener2(9, function1, array))
                    builder.setNeutralButton("Custom Table", DialogClickListener2(10, fragment, function1))
                    builder.setNegativeButton("Cancel", null)
                    builder.show()
                } else {
                    fragment.viewModel.finalizeSale()
                }
            }
            else -> fragment.viewLifecycleOwner.lifecycleScope.launch { PosFragmentActions(fragment, 1).run() }
        }
    }
}
