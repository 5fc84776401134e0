/*
 * Feeds the support-requests list from the view model's state flow. An outer instance with a
 * non-zero variant builds variant-0 instances, and those do the collecting. Each state goes to a
 * UiUpdateCoroutine that holds the fragment, the text views, the attachment layout, the recycler
 * view and its adapter.
 */
package app.support

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.dayend.UiUpdateCoroutine
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects [SupportRequestsViewModel.uiState] for [MySupportRequestsFragment] and
 * hands each state to the list views. Variant 0 collects; any other variant runs
 * variant 0 while the view lifecycle is at least STARTED.
 */
class SupportRequestsCollector(
    val variant: Int,
    private val fragment: MySupportRequestsFragment,
    private val rootView: View,
    private val statusView: TextView,
    private val messageView: TextView,
    private val countView: TextView,
    private val updatesView: TextView,
    private val attachmentLayout: View,
    private val recyclerView: RecyclerView,
    private val adapter: SupportRequestAdapter
) : suspend (CoroutineScope) -> Unit {

    private suspend fun collectEvent() {
        // collectLatest cancels the update still running for an older state as soon as a newer
        // state arrives.
        fragment.viewModel.uiState.collectLatest(
            UiUpdateCoroutine(
                rootView,
                statusView,
                messageView,
                countView,
                updatesView,
                fragment,
                attachmentLayout,
                recyclerView,
                adapter
            )
        )
    }

    private suspend fun collectEvent2() {
        /** Repeat the block on STARTED; every re-entry starts a fresh collection. */
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // This instance gets the same views and variant 0, so it collects directly instead of
            // entering another lifecycle loop.
            SupportRequestsCollector(
                0, fragment,
                rootView, statusView, messageView, countView,
                updatesView, attachmentLayout, recyclerView, adapter
            ).invoke(this)
        }
    }

    /**
     * The scope argument is unused, and both paths suspend until collection ends or is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> collectEvent()
            else -> collectEvent2()
        }
    }
}
