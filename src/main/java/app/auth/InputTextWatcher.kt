/*
 * Routes text changes from many screens through one TextWatcher. The kind value chooses the
 * screen, and target is cast to that screen's type. Most kinds act in afterTextChanged by pushing
 * the text into a view model query, into saved state or into a lookup. Kind 2 is the exception: it
 * does nothing there and instead refreshes the UPI QR in onTextChanged. A kind whose target has
 * another type fails with ClassCastException on the first edit, and any kind outside 0 to 9 is
 * treated as the catalogue browser.
 */
package app.auth

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import app.menu.CategoryCatalog
import app.pos.ui.CategoryEditSheet
import app.stock.AuditItemViewHolder
import app.text.StringUtils
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseListFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import kotlinx.coroutines.launch

/**
 * target must be the instance that matches kind; it is held for as long as the watcher stays
 * attached.
 */
class InputTextWatcher(
    val target: Any,
    val kind: Int,
) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> with(target as LoginFragment) {
                // Spaces around the text are trimmed first, so " 123456 " submits "123456"; a null
                // editable becomes an empty code and is never submitted.
                val code = editable?.toString()?.trim() ?: ""
                // The code is submitted as soon as all six characters are entered.
                if (code.length == 6) {
                    viewModel.submitCode(code)
                }
            }
            // Every edit, including clearing the field, overwrites the query; null text gives an
            // empty query.
            1 -> with(target as CustomersFragment) { viewModel.searchQuery.value = editable?.toString().orEmpty() }
            2 -> Unit
            3 -> {
                val sheet = target as CategoryEditSheet
                val name = (editable?.toString() ?: "").trim()
                // Only suggest a category for new entries whose category was not picked by hand.
                if (sheet.editingItem == null) {
                    // Names shorter than three characters after trimming are skipped, e.g. "ab" is
                    // not matched but "abc" is.
                    if (sheet.manualCategory.isNullOrBlank() && name.length >= 3) {
                        val match = CategoryCatalog.match(name)
                        // The general fallback is never applied, and neither is a category that
                        // equals the one already detected, so keystrokes that keep resolving to
                        // the same category do not reapply it.
                        if (match != sheet.detectedCategory && match.key != "general") {
                            sheet.applyCategory(match)
                        }
                    }
                }
            }
            // The untrimmed text is stored under the search_query key of the view model's saved
            // state.
            4 -> with(target as PosFragment) { viewModel.savedStateHandle.set("search_query", editable?.toString().orEmpty()) }
            5 -> {
                val fragment = target as ProductEditFragment
                // Edits made while the fragment fills its own fields are ignored, so only user
                // typing clears the auto-filled flag.
                val populating = fragment.isPopulating
                if (!populating) {
                    fragment.isAutoFilled = false
                    // Lookups run only for new products, never while an existing one is being
                    // edited.
                    if (!populating && !fragment.isEditing) {
                        // Restart the pending lookup with the latest text.
                        fragment.lookupJob?.cancel(null)
                        // The lookup runs in the view lifecycle scope, so it is cancelled when the
                        // view is destroyed.
                        fragment.lookupJob = fragment.viewLifecycleOwner.lifecycleScope.launch(
                            block = FragmentSuspendBlock(13, null, fragment),
                        )
                    }
                }
            }
            6 -> with(target as StockAuditFragment) { auditViewModel.barcodeQuery.value = editable?.toString().orEmpty() }
            7 -> {
                val holder = target as AuditItemViewHolder
                // Text set while the holder binds an item is not reported as a count change.
                if (!holder.isBinding) {
                    // When parseAmount gives null, nothing is reported, so a cleared or half-typed
                    // field leaves the stored count alone.
                    val counted = StringUtils.parseAmount(editable?.toString().orEmpty())
                    if (counted != null) {
                        val item = holder.boundItem
                        // The callback fires only when the parsed count differs from the bound
                        // item's counted quantity.
                        if (item != null && counted != item.countedQuantity) {
                            holder.onCountChanged.invoke(holder.boundItem!!.id, counted)
                        }
                    }
                }
            }
            // Unlike the other search branches, this query is trimmed before it is set.
            8 -> with(target as PurchaseListFragment) { viewModel.searchQuery.setValue(editable?.toString().orEmpty().trim()) }
            9 -> with(target as SalesHistoryFragment) { viewModel.mutableUiState.value = editable?.toString().orEmpty() }
            else -> with(target as GlobalCatalogueBrowserFragment) { viewModel.search(editable?.toString().orEmpty()) }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            // refreshUpiQr is called once for every change, while the text is still being changed.
            2 -> OnboardingSetupFragment.refreshUpiQr(target as OnboardingSetupFragment)
            else -> Unit
        }
    }
}
