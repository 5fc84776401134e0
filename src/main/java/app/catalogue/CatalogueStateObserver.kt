/*
 * Subscribes the catalogue screen to the view model's uiState. Each time the fragment's view
 * lifecycle reaches STARTED, repeatOnLifecycle starts collecting into a fresh
 * CatalogueStateCollector over the same views. When the view drops below STARTED, that collection
 * is cancelled, so no state is drawn into a stopped view.
 */
package app.catalogue

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.settings.catalogue.GlobalCatalogueBrowserFragment
import kotlinx.coroutines.CoroutineScope

class CatalogueStateObserver(
    private val fragment: GlobalCatalogueBrowserFragment,
    private val progressBar: ProgressBar,
    private val countText: TextView,
    private val popularHeader: LinearLayout,
    private val headerText: TextView,
    private val emptyState: LinearLayout,
    private val emptyText: TextView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collect the UI state only while the fragment's view is at least started
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.viewModel.pagedProducts.collect(
                CatalogueStateCollector(progressBar, fragment, countText, popularHeader, headerText, emptyState, emptyText)
            )
        }
    }
}
