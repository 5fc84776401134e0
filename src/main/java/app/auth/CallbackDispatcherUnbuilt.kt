/*
 * OUT OF THE BUILD (README names it): the app branches of CallbackDispatcher that no screen builds any
 * more (customer khata chips, sales export, printer Bluetooth permissions, product import); those
 * screens now register their own callbacks. Kept as they stood.
 */
package app.auth
import android.Manifest
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import app.customers.CustomerFilter
import app.model.AlertCategory
import app.speech.VoiceInputBottomSheet
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.customers.CustomersFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.oblelin.datafleepos.ui.settings.ProductsDataFragment
import com.oblelin.pos.R
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CallbackDispatcherUnbuilt(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) {
    fun b(group: ChipGroup, list: ArrayList<*>) {
        when (kind) {
            1 -> {
                val fragment = target as CustomersFragment
                // An empty list leaves the current khataFilter value as it is rather than
                // resetting it.
                if (list.isNotEmpty()) {
                    val filter = when (list.first() as Int?) {
                        // Any id not matched here, including a null first element, falls to
                        // CustomerFilter.ALL.
                        R.id.chip_khata_filter_due -> CustomerFilter.DUE
                        R.id.chip_khata_filter_overdue -> CustomerFilter.OVERDUE
                        R.id.chip_khata_filter_settled -> CustomerFilter.SETTLED
                        else -> CustomerFilter.ALL
                    }
                    fragment.viewModel.khataFilter.value = filter
                }
            }
        }
    }

    /**
     * The result's type depends on kind: a permission map for 0 and 27, a Boolean for 20, and a
     * nullable Uri for 22 and for the fallback import branch.
     */
    fun onActivityResult(result: Any?) {
        when (kind) {
            22 -> {
                val fragment = target as SalesHistoryFragment
                val uri = result as Uri?
                if (uri != null) {
                    val viewModel = fragment.viewModel
                    val context = fragment.requireContext()
                    // The export runs on viewModelScope's default dispatcher, while the import
                    // branch below uses Dispatchers.IO. The viewModel and context are read before
                    // launch, so the coroutine keeps those and not the fragment.
                    viewModel.viewModelScope.launch {
                        viewModel.exportSales(context, uri)
                    }
                }
            }
            27 -> {
                val fragment = target as PrinterSetupFragment
                val perms = result as Map<*, *>
                // Every requested permission must be granted. An empty map passes, because all
                // returns true when there are no entries. pendingAction is cleared in both
                // branches, so it runs at most once per request.
                val allGranted = perms.entries.all { it.value as Boolean }
                if (allGranted) {
                    fragment.pendingAction?.invoke()
                    fragment.pendingAction = null
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.bluetooth_permission_needed, Toast.LENGTH_SHORT).show()
                    fragment.pendingAction = null
                }
            }
            else -> {
                val fragment = target as ProductsDataFragment
                // A null Uri leaves this branch with nothing done.
                val uri = result as Uri?
                if (uri != null) {
                    val viewModel = fragment.productsDataViewModel
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.importProducts(uri)
                    }
                }
            }
        }
    }
}
