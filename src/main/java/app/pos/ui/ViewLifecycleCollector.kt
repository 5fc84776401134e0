/*
 * Feeds the category repository's flow into the sheet's adapter only while the view is at least
 * STARTED. `repeatOnLifecycle` restarts collection on each start, cancels it on stop, and suspends
 * until the view lifecycle is destroyed. `collectLatest` drops work on a list once a newer one
 * arrives.
 */
package app.pos.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the live category list while the fragment's view is STARTED.
 *
 * [collectCategories] subscribes to the repository's category flow and hands each
 * emitted list to the adapter. Called from [collectWhileStarted], which wraps it
 * inside [repeatOnLifecycle].
 */
internal class ViewLifecycleCollector(private val fragment: CategoryFragment) {

    /**
     * Suspends until the view is destroyed, so it must run in its own coroutine.
     */
    suspend fun collectWhileStarted() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectCategories()
        }
    }

    private suspend fun collectCategories() {
        fragment.categoryRepository.observeCategories(null).collectLatest { categories ->
            fragment.categoryAdapter?.submitList(categories)
        }
    }
}
