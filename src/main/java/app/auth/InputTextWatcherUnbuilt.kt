/*
 * OUT OF THE BUILD (README names it): the kinds of InputTextWatcher that no screen builds any more
 * (those screens now watch their own fields). Kept as they stood.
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

internal class InputTextWatcherUnbuilt(
    val target: Any,
    val kind: Int,
) {
    fun afterTextChanged(editable: Editable?) {
        when (kind) {
            1 -> with(target as CustomersFragment) { viewModel.searchQuery.value = editable?.toString().orEmpty() }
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
}
