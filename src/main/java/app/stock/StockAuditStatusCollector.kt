/*
 * Feeds the audit view model's uiState into the audit screen's views by handing every view
 * reference to a StockAuditUpdateCoroutine. The class implements the suspend (CoroutineScope) ->
 * Unit function type, so an instance can be passed directly as a coroutine body. The two branches
 * build matching StockAuditUpdateCoroutine objects that differ only in their final flag, 0 or 1.
 */
package app.stock

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.products.StockAuditFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Renders the stock audit UI state into the given views; mode 0 collects the state directly,
 * any other mode only while the fragment's view is at least started.
 */
class StockAuditStatusCollector(
    private val fragment: StockAuditFragment,
    private val viewModel: StockAuditAdapter,
    private val recyclerView: RecyclerView,
    private val emptyView: View,
    private val statusText: TextView,
    private val progressBar: ProgressBar,
    private val totalText: TextView,
    private val countText: TextView,
    private val valueText: TextView,
    private val nameText: TextView,
    private val priceText: TextView,
    private val quantityText: TextView,
    private val expectedText: TextView,
    private val countedText: TextView,
    private val differenceText: TextView,
    private val summaryCard: MaterialCardView,
    private val noteText: TextView,
    private val scanButton: MaterialButton,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends for as long as the chosen collection runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Any mode other than 0 takes the lifecycle-bound path and passes 1 downstream, not the
        // original mode value.
        when (mode) {
            0 -> {
                // collectLatest cancels the rendering of a state that is still in progress when a
                // newer state arrives, so only the most recent state finishes rendering.
                fragment.getAuditViewModel().uiState.collectLatest(
                    StockAuditUpdateCoroutine(
                        fragment,
                        viewModel,
                        recyclerView,
                        emptyView,
                        statusText,
                        progressBar,
                        totalText,
                        countText,
                        valueText,
                        nameText,
                        priceText,
                        quantityText,
                        expectedText,
                        countedText,
                        differenceText,
                        summaryCard,
                        noteText,
                        scanButton,
                        0
                    )
                )
            }

            else -> {
                // repeatOnLifecycle runs the block each time the view reaches STARTED and cancels
                // it when the view drops below STARTED. It only returns once the view lifecycle is
                // destroyed.
                val viewLifecycleOwner = fragment.getViewLifecycleOwner()
                viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    StockAuditUpdateCoroutine(
                        fragment,
                        viewModel,
                        recyclerView,
                        emptyView,
                        statusText,
                        progressBar,
                        totalText,
                        countText,
                        valueText,
                        nameText,
                        priceText,
                        quantityText,
                        expectedText,
                        countedText,
                        differenceText,
                        summaryCard,
                        noteText,
                        scanButton,
                        1
                    )
                )
            }
        }
    }
}
