/*
 * Forwards the product view model's events to the edit view model, and collects only while the
 * fragment's view is at least started.
 */
package app.stock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.flow.collectLatest

private suspend fun ProductEditFragment.collectEditEvents(viewModel: ProductEditViewModel) {
    productViewModel.events.collectLatest { event ->
        viewModel.onEvent(event)
    }
}

private suspend fun ProductEditFragment.collectEditEventsOnStart(viewModel: ProductEditViewModel) {
    // Collection stops when the view drops below started and restarts on the next start.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectEditEvents(viewModel)
    }
}
