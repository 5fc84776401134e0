/*
 * Feeds the support screen from its view model. An outer instance with a non-zero variant builds
 * variant-0 instances that collect, and each state goes to a FragmentUiCoroutine along with the
 * send button, chip, message field, attachment icon and summary text.
 */
package app.support

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.expense.viewmodel.FragmentUiCoroutine
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects [SupportViewModel.uiState] and renders each state onto the views.
 * Variant 0 collects; any other variant runs variant 0 while the view lifecycle
 * is at least STARTED.
 */
class SupportViewsCollector(
    private val variant: Int,
    private val fragment: SupportFragment,
    private val sendButton: MaterialButton,
    private val filterChip: Chip,
    private val messageField: EditText,
    private val attachmentIcon: ImageView,
    private val summaryText: TextView,
) : suspend (CoroutineScope) -> Unit {

    private suspend fun collectEvent() {
        // collectLatest cancels the rendering of an older state once a newer one arrives.
        fragment.viewModel.uiState
            .collectLatest(FragmentUiCoroutine(sendButton, fragment, filterChip, messageField, attachmentIcon, summaryText))
    }

    private suspend fun collectEvent2() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED
        ) {
            // Rebuilt on every return to STARTED, because repeatOnLifecycle cancels its block when
            // the view drops below STARTED and runs it again afterwards.
            SupportViewsCollector(
                0,
                fragment,
                sendButton,
                filterChip,
                messageField,
                attachmentIcon,
                summaryText
            )
                .invoke(this)
        }
    }

    /**
     * The scope argument is unused, and the call suspends until collection is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> collectEvent()
            else -> collectEvent2()
        }
    }
}
