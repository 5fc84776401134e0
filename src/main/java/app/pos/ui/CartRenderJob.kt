/*
 * Turns each (state, checkout-in-progress) pair into view updates for the POS screen. It pushes
 * per-product cart quantities and the cart list into the fragment's adapters, swaps in the product
 * list by reference, and syncs the selected category from saved state. It then fills the customer
 * and staff chips, totals, and the discount, delivery, packing and tax rows. Cart-bar visibility
 * work runs only when the cart list differs from lastItemsRef, and that field is written at the
 * end of that block, so both comparisons in one call see the previous list. expandedFlag is a
 * one-shot request that is consumed here, while button enablement and grid span counts are
 * recomputed on every call.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.CartItem
import app.currency.CurrencyFormatter
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import app.datastore.parseStaffMembers

/**
 * Renders a [PosUiState] snapshot, together with the checkout-in-progress flag,
 * into the POS screen's views.
 *
 * @property lastItemsRef holds the cart item list last rendered; the cart views
 *   are only refreshed when the new list differs from it.
 * @property lastListRef holds the product list reference last submitted to the
 *   product adapter.
 */
internal class CartRenderJob(
    private val checkoutBar: View,
    private val cartSummaryView: View?,
    private val cartCollapsedView: View?,
    private val cartExpandedView: View,
    private val extraActionView: View,
    private val primaryPayButton: Button,
    private val secondaryPayButton: Button,
    private val checkoutButton: Button,
    private val cartActionButton: Button,
    private val itemCountView: TextView,
    private val totalView: TextView,
    private val secondTotalView: TextView?,
    private val emptyCartView: TextView,
    private val checkoutCountView: TextView?,
    private val badgeView: TextView?,
    private val productsLayout: GridLayoutManager,
    private val categoriesLayout: GridLayoutManager,
    private val cartList: RecyclerView,
    private val fragment: PosFragment,
    private val cartCard: MaterialCardView?,
    private val expandedFlag: Ref.BooleanRef,
    private val lastItemsRef: Ref.ObjectRef<List<CartItem>>,
    private val lastListRef: Ref.ObjectRef<List<ProductEntity>>,
    private val compact: Boolean
) {

    /**
     * Every branch writes to Android views, so this must run on the main thread, as the platform
     * requires for view access.
     */
    suspend operator fun invoke(update: Pair<PosUiState, Boolean>) {
        val (state, isCheckoutInProgress) = update
            val nextCartItems = state.cartItems
            val nextProducts = state.products
            val productAdapter = fragment.productGridAdapter
            val cartAdapter = fragment.cartAdapter

            // Update RecyclerViews only when their underlying data changes
            if (nextCartItems != lastItemsRef.element) {
                // Build quantity map keyed by product id
                val nextQuantities = nextCartItems.groupBy { it.productId }
                    .mapValues { it.value.sumOf { item -> item.quantity } }

                // Update the adapter quantities and only notify items that changed
                val prevQuantities = productAdapter.quantities as Map<String, Double>
                // Quantities are summed per product id, so two cart lines for the same product
                // count together, e.g. lines of 2.0 and 1.5 give 3.5; the old map is read before
                // this assignment so it can be diffed below.
                productAdapter.quantities = nextQuantities

                // Find keys that changed (added, removed, or updated)
                val changedKeys = (prevQuantities.keys + nextQuantities.keys).filterTo(LinkedHashSet<String>()) { key ->
                    (prevQuantities[key] ?: 0.0) != (nextQuantities[key] ?: 0.0)
                }

                // A key counts as changed when its quantity differs with a missing entry read as
                // 0.0, so removing a product of quantity 2 marks it changed, and a product added
                // at 0.0 does not.
                if (changedKeys.isNotEmpty()) {
                    // Dispatch partial updates for the indices corresponding to changed keys
                    val total = productAdapter.itemCount
                    // Scans adapter positions linearly and sends a QUANTITY_CHANGED payload for
                    // the row of each changed product; changed ids with no row in the current
                    // product list are never notified.
                    for (i in 0 until total) {
                        val product = productAdapter.currentList[i] as ProductEntity
                        if (changedKeys.contains(product.id)) {
                            productAdapter.notifyItemRangeChanged(i, 1, "QUANTITY_CHANGED")
                            // Remove to short-circuit further checks when all changes handled
                            changedKeys.remove(product.id)
                            // Each matched id is removed from the set, so the loop stops once
                            // every changed product has been notified instead of walking the rest
                            // of the grid.
                            if (changedKeys.isEmpty()) break
                        }
                    }
                }
                // The cart adapter gets the new list only inside this branch, so an equal list is
                // never resubmitted.
                cartAdapter.submitList(nextCartItems)
            }

            // Uses reference identity rather than equality, so a new list with equal contents is
            // still submitted while the same instance is skipped.
            if (lastListRef.element !== nextProducts) {
                lastListRef.element = nextProducts
                productAdapter.submitList(nextProducts)
            }

            // Sync category selection with adapter using domain ID
            val targetCategoryId = fragment.viewModel.savedStateHandle.get<String>("selected_category")
                ?.let { categoryName ->
                    // Look up the ID from the adapter's current items by matching the display name
                    fragment.categoryAdapter.items.find { it.name == categoryName }?.id
                }
                ?: "__FILTER_ALL__"
            
            // The saved value is a category display name, mapped to an id through the adapter's
            // current items; with no saved name or no matching item the selection falls back to
            // "__FILTER_ALL__", and the setter is only called on a real change.
            if (fragment.categoryAdapter.selectedCategoryId != targetCategoryId) {
                fragment.categoryAdapter.setSelectedCategoryId(targetCategoryId)
            }

            // Update UI components
            val totalQtyExact = nextCartItems.sumOf { item ->
                if (item.measurementUnit == "KG") 1.0 else item.quantity
            }
            // KG lines count as one item each whatever their weight, other lines add their
            // quantity, and the sum is truncated, so 2.0 pieces plus 0.75 KG give 3 and "3 items",
            // while a lone 0.5-piece line gives 0 and "0 items".
            val totalQty = totalQtyExact.toInt()
            val formattedCount = when {
                totalQty <= 0 -> "0 items"
                totalQty == 1 -> "1 item"
                else -> "$totalQty items"
            }
            itemCountView.text = formattedCount

            // Selected customer chip
            val store = state.settings
            val currencyCode = store.currencyCode
            val country = store.country
            val customer = state.selectedCustomer
            val binding = fragment.binding!!
            // With a selected customer, categoryChip shows the name and a close icon; otherwise it
            // returns to the add-customer prompt and icon.
            if (customer != null) {
                binding.categoryChip.text = customer.name
                binding.categoryChip.setChipIconResource(R.drawable.ic_person)
                binding.categoryChip.isCloseIconVisible = true
            } else {
                binding.categoryChip.setText(R.string.pos_customer_chip)
                binding.categoryChip.setChipIconResource(R.drawable.ic_person_add)
                binding.categoryChip.isCloseIconVisible = false
            }

            // Billed-by / staff info for the POS chip.
            val staffJson = store.staffMembersJson
            val defaultStaffName = store.defaultStaffName
            val hasStaff = parseStaffMembers(staffJson).isNotEmpty()
            // taxChip is shown when billed-by printing is on or the stored staff JSON parses to at
            // least one member.
            val staffEnabled = store.printBilledByEnabled || hasStaff
            binding.taxChip.visibility = if (staffEnabled) android.view.View.VISIBLE else android.view.View.GONE

            val selectedStaff = fragment.viewModel.selectedStaffFlow.value
            // Text priority is the view model's selected staff, then a non-blank default staff
            // name, then the literal "Staff"; only the first case gets a close icon.
            when {
                selectedStaff != null -> {
                    binding.taxChip.text = selectedStaff.displayName
                    binding.taxChip.isCloseIconVisible = true
                }
                defaultStaffName.isNotBlank() -> {
                    binding.taxChip.text = defaultStaffName
                    binding.taxChip.isCloseIconVisible = false
                }
                else -> {
                    binding.taxChip.text = "Staff"
                    binding.taxChip.isCloseIconVisible = false
                }
            }

            // The profile supplies isIndian for the split-payment label and a fallback tax
            // label for the tax row.
            val profile = CurrencyFormatter.createProfile(country = country, currencyCode = currencyCode)

            // Either an INR currency code or the country India, compared case-insensitively, sets
            // the pay labels to "UPI" and makes "GST" the last-resort tax name.
            val isIndia = currencyCode.equals("INR", ignoreCase = true) ||
                country.equals("India", ignoreCase = true)
            val payLabel = if (isIndia) "UPI" else "QR Pay"
            primaryPayButton.text = payLabel
            secondaryPayButton.text = payLabel
            // The split label includes the QR or UPI option only when the currency profile is
            // Indian.
            binding.checkoutButton.text = if (profile.isIndian) {
                "Split payment (Cash + $payLabel / Card)"
            } else {
                "Split payment (Cash + Card)"
            }
            val totalAmt = state.totalAmount
            val formattedTotal = CurrencyFormatter.formatMoney(
                amount = totalAmt,
                currencyCode = currencyCode,
                country = country
            )
            // When subtotal equals total exactly, the already formatted total is reused instead of
            // being formatted a second time.
            val formattedSubtotal = if (state.subtotal == totalAmt) {
                formattedTotal
            } else {
                CurrencyFormatter.formatMoney(
                    amount = state.subtotal,
                    currencyCode = currencyCode,
                    country = country
                )
            }

            binding.searchIconText.text = formattedSubtotal
            val subtotalRow = binding.searchIconText.parent as? android.view.View
            // The subtotal row is shown only when subtotal and total differ by at least 0.01, so
            // 100.004 against 100.0 stays hidden; a parent that is not a View is skipped by the
            // safe cast.
            val hasAdjustments = abs(state.subtotal - totalAmt) >= 0.01
            subtotalRow?.visibility = if (hasAdjustments) android.view.View.VISIBLE else android.view.View.GONE
            binding.notesCountText.text = formattedTotal

            // ── Discount ──
            if (state.discountAmount > 0) {
                // A positive discount shows its amount prefixed with a minus sign; zero or
                // negative clears the amount and shows the add-discount prompt.
                binding.itemText.text = "- " +
                    CurrencyFormatter.formatMoney(
                        amount = state.discountAmount,
                        currencyCode = currencyCode,
                        country = country
                    )
                val discountState = state.adHocDiscount
                // Percent discounts drop a whole fractional part, so 10.0 shows as "10" and 12.5
                // as "12.5"; fixed or absent discount types use the generic label.
                binding.orderNumberText.text = if (discountState != null && discountState.type == DiscountType.PERCENT) {
                    val pct = discountState.value
                    val pctFmt = if (pct % 1.0 == 0.0) pct.toInt().toString() else pct.toString()
                    fragment.getString(R.string.pos_discount_percent_label, pctFmt)
                } else {
                    fragment.getString(R.string.pos_discount_label)
                }
            } else {
                binding.itemText.text = ""
                binding.orderNumberText.text = fragment.getString(R.string.pos_discount_add)
            }
            // The listener is re-bound on every render, so the dialog receives the state captured
            // by this call rather than an older one.
            binding.itemLayout.setOnClickListener(PosActionClickListener2(state, fragment, 0))

    // Delivery follows the discount pattern: the row is hidden when the setting is off; otherwise
    // it shows a plus-prefixed amount or the add prompt, and its listener is only re-bound while
    // enabled.
    binding.orderLayout.isVisible = store.deliveryChargesEnabled
            if (store.deliveryChargesEnabled) {
                if (state.adHocDeliveryCharge > 0) {
                    binding.orderText.text = "+ " +
                        CurrencyFormatter.formatMoney(
                            amount = state.adHocDeliveryCharge,
                            currencyCode = currencyCode,
                            country = country
                        )
                    binding.customerText.text = "Delivery Charge"
                } else {
                    binding.orderText.text = ""
                    binding.customerText.text = "+ Add delivery charge"
                }
                binding.orderLayout.setOnClickListener(PosActionClickListener2(state, fragment, 1))
            }

            // ── Packing charge ──
            binding.discountLayout.isVisible = store.packingChargesEnabled
            // Packing charge uses the same show, prompt and re-bind rules as delivery, keyed on
            // packingChargesEnabled.
            if (store.packingChargesEnabled) {
                if (state.adHocPackingCharge > 0) {
                    binding.discountText.text = "+ " +
                        CurrencyFormatter.formatMoney(
                            amount = state.adHocPackingCharge,
                            currencyCode = currencyCode,
                            country = store.country
                        )
                    binding.sideSubtitle.text = "Packing Charge"
                } else {
                    binding.discountText.text = ""
                    binding.sideSubtitle.text = "+ Add packing charge"
                }
                binding.discountLayout.setOnClickListener(PosActionClickListener2(state, fragment, 2))
            }

            // ── Tax ──
    binding.notesLayout.isVisible = state.taxAmount > 0.0001
            // The tax row appears only above 0.0001 to ignore rounding residue. The label joins a
            // name, an optional rate and an inclusive marker: a blank taxType, profile label
            // "VAT", rate 5.0 and inclusive pricing give "VAT (5%) included", and a rate of 0
            // omits the parentheses.
            if (state.taxAmount > 0.0001) {
                val tRate = store.taxRatePercent
                val rateLabel = if (tRate > 0) {
                    " (" + (if (tRate % 1.0 == 0.0) tRate.toInt().toString() else "$tRate") + "%)"
                } else ""
                val taxName = store.taxType
                    ?.takeIf { it.isNotBlank() } ?: profile.taxLabel.takeIf { it.isNotBlank() }
                    ?: if (isIndia) "GST" else "Tax"
                val inclFlag = if (store.taxInclusive) " included" else ""
                binding.notesText.text = "$taxName$rateLabel$inclFlag"
                binding.notesSubtitle.text = CurrencyFormatter.formatMoney(
                    amount = state.taxAmount,
                    currencyCode = store.currencyCode,
                    country = store.country
                )
            }

            // Text is compared first and assigned only when it differs, so identical totals are
            // not reassigned on every update.
            if (totalView.text.toString() != formattedTotal) {
                totalView.text = formattedTotal
            }
            if (secondTotalView != null && secondTotalView.text.toString() != formattedTotal) {
                secondTotalView.text = formattedTotal
            }

            // This is the same comparison as above against a lastItemsRef not yet updated, so this
            // block runs in the same calls that refreshed the adapters. hasItems uses the
            // KG-adjusted sum, so any KG line counts as content.
            if (nextCartItems != lastItemsRef.element) {
                val hasItems = totalQtyExact > 0.0
                emptyCartView.visibility = if (hasItems) android.view.View.GONE else android.view.View.VISIBLE
                cartList.visibility = if (hasItems) android.view.View.VISIBLE else android.view.View.GONE
                checkoutBar.visibility = if (hasItems) android.view.View.VISIBLE else android.view.View.GONE

                val searchCount = binding.searchCountText

                // ── Cart bar update: show/hide collapsed or expanded view ──
                if (checkoutCountView != null && secondTotalView != null && badgeView != null &&
                    cartSummaryView != null && cartCollapsedView != null
                ) {
                    // The bar is managed only when all five nullable views are present; otherwise
                    // only the empty-state, list and checkout-bar visibility above apply.
                    if (hasItems) {
                        // Wider accent border when items exist
                        val widthPx = android.util.TypedValue.applyDimension(
                            android.util.TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                            fragment.resources.displayMetrics
                        ).toInt()
                        // 1.5dp is converted to pixels for the current density and truncated, e.g.
                        // 4.5 px at density 3.0 becomes 4.
                        cartCard?.strokeWidth = widthPx

                        // Update hint text
                        searchCount?.text = "View cart to checkout"

                        // Always update the text/content of the bar
                        badgeView.text = totalQty.toString()
                        // The badge text is kept current but hidden; the item count is shown
                        // through checkoutCountView instead.
                        badgeView.visibility = android.view.View.GONE
                        checkoutCountView.text = formattedCount
                        checkoutCountView.visibility = android.view.View.VISIBLE
                        cartSummaryView.visibility = android.view.View.VISIBLE

                        // expandedFlag is cleared before revealCartBar runs, so later renders do
                        // not replay the transition.
                        if (expandedFlag.element) {
                            // One-shot flag: clear it and run the bar transition
                            expandedFlag.element = false
                            PosFragment.showCartPanel(
                                cartExpandedView, cartCollapsedView,
                                fragment, cartCard
                            )
                        } else if (cartExpandedView.visibility != android.view.View.VISIBLE) {
                            // Bar not expanded → show collapsed bar
                            cartCard?.visibility = android.view.View.VISIBLE
                            // When the expanded view is not visible, the card and collapsed bar
                            // are shown; when it is visible, both are hidden so they do not
                            // overlap it.
                            cartCollapsedView.visibility = android.view.View.VISIBLE
                        } else {
                            // Expanded view showing → hide collapsed view and card
                            cartCard?.visibility = android.view.View.GONE
                            cartCollapsedView.visibility = android.view.View.GONE
                        }
                    } else {
                        // Empty cart — ensure card + collapsed view are hidden
                        cartCard?.visibility = android.view.View.GONE
                        cartCollapsedView.visibility = android.view.View.GONE
                        // Collapse expanded overlay when cart empties
                        if (cartExpandedView.visibility == android.view.View.VISIBLE &&
                            !expandedFlag.element
                        ) {
                            // For an empty cart the expanded overlay is hidden only if no reveal
                            // is pending in expandedFlag.
                            cartExpandedView.visibility = android.view.View.GONE
                        }
                    }
                }
                // Written last so that both comparisons in this call use the previous list;
                // writing it earlier would make the bar block above never run.
                lastItemsRef.element = nextCartItems
            }
            // Checkout controls are enabled only with a non-empty cart and no checkout running,
            // and disabled controls are dimmed to 0.55 alpha. This runs on every update because
            // isCheckoutInProgress can change while the cart stays the same.
            val shouldCheckoutEnable = nextCartItems.isNotEmpty() && !isCheckoutInProgress
            checkoutButton.isEnabled = shouldCheckoutEnable
            primaryPayButton.isEnabled = shouldCheckoutEnable
            cartActionButton.isEnabled = shouldCheckoutEnable
            extraActionView.isEnabled = shouldCheckoutEnable
            val checkoutAlpha = if (shouldCheckoutEnable) 1f else 0.55f
            checkoutButton.alpha = checkoutAlpha
            primaryPayButton.alpha = checkoutAlpha
            cartActionButton.alpha = checkoutAlpha
            extraActionView.alpha = checkoutAlpha

            // Result unused
            state.searchQuery.isBlank()
            // Each grid uses one column when its list has at most one entry and two otherwise:
            // productsLayout follows quickItems and categoriesLayout follows topProducts, so an
            // empty list gives a span count of 1.
            val productSpanCount = if (state.recentProducts.size <= 1) 1 else 2
            productsLayout.spanCount = productSpanCount
            val categorySpanCount = if (state.topProducts.size <= 1) 1 else 2
            categoriesLayout.spanCount = categorySpanCount
    }

}
