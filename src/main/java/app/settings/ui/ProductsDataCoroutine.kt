/*
 * Forwards the view model's navigation events to a ProductsToastContinuation of kind 0 through
 * collectLatest. The other function hands repeatOnLifecycle(STARTED) a continuation of kind 1 as
 * its block.
 */
package app.settings.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.settings.ProductsDataFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

suspend fun ProductsDataFragment.collectNavigationToasts() {
    viewModel.navEvents.collectLatest(ProductsToastContinuation(this, null, 0) as suspend (Any) -> Unit)
}

suspend fun ProductsDataFragment.collectNavigationToastsWhenStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED,
        ProductsToastContinuation(this, null, 1) as suspend CoroutineScope.() -> Unit)
}
