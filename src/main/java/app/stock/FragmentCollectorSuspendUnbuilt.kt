/*
 * OUT OF THE BUILD (README names it): FragmentCollectorSuspend's variant 1, the sales history binding. Nothing
 * builds it (SalesHistoryFragment collects its own state); its FragmentBindingCoroutine variant 1 is in
 * FragmentBindingCoroutineUnbuilt.java. Kept as it stood.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.Continuation

internal object FragmentCollectorSuspendUnbuilt {
    // The variant 1 constructor of FragmentCollectorSuspend:
    /**
     * Builds the variant 1 (sales history) instance. Its parameters come in a different order from
     * the primary constructor's and are remapped by position below, so any new field must go into
     * the matching slot here, in the primary list and in the call inside invokeSuspend.
     */
    constructor(
        rootView: View,
        supplierView: View,
        imageView: View,
        titleView: TextView,
        subtitleView: TextView,
        priceView: TextView,
        costView: TextView,
        skuView: TextView,
        notesView: TextView,
        categoryView: TextView,
        stateView: TextView,
        unitView: TextView,
        taxView: TextView,
        firstLayout: TextView,
        secondLayout: TextView,
        barcodeView: RecyclerView,
        fragment: SalesHistoryFragment
    ) : this(
        1,
        fragment,
        rootView,
        titleView,
        subtitleView,
        priceView,
        costView,
        barcodeView,
        skuView,
        notesView,
        stateView,
        unitView,
        supplierView,
        categoryView,
        taxView,
        imageView,
        firstLayout,
        secondLayout
    )

    // The variant 1 branch of FragmentCollectorSuspend.invokeSuspend:
    suspend fun invokeSuspend() {
        when (variant) {
            else -> {
                val historyFragment = fragment as SalesHistoryFragment
                val stateFlow = historyFragment.viewModel.uiState
                // collectLatest cancels a block still running for an earlier value as soon as a
                // newer one arrives, so only the most recent ids are fully applied.
                stateFlow.collectLatest(FragmentBindingCoroutine(
                    rootView,
                    supplierView,
                    imageView,
                    titleView,
                    subtitleView,
                    priceView,
                    costView,
                    skuView,
                    notesView,
                    categoryView,
                    stateView as TextView,
                    unitView,
                    taxView,
                    firstLayout as TextView,
                    secondLayout as TextView,
                    barcodeView as RecyclerView,
                    historyFragment,
                    null
                ) as suspend (Any?) -> Unit)
            }
        }
    }
}
