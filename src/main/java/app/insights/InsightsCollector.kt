/*
 * Binds the AI insights screen to its view model in two layers. An outer instance (any kind but 0)
 * runs inside the fragment's view lifecycle and, each time that lifecycle reaches STARTED, starts
 * a kind 0 copy of itself with the same views. The kind 0 copy collects the UI state flow and
 * hands every state to an InsightsViewUpdater that holds all the target views. Only the outer
 * instance is meant to be launched from outside, since it is what creates the inner one.
 */
package app.insights

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.insights.AiInsightsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Kind 0 collects the insights UI state into the views; any other kind repeats the
 * kind 0 collection while the fragment's view lifecycle is at least STARTED.
 */
internal class InsightsCollector(
  private val fragment: AiInsightsFragment,
  private val summaryView: TextView,
  private val detailsView: TextView,
  private val salesView: TextView,
  private val revenueView: TextView,
  private val avgTicketView: TextView,
  private val itemsView: TextView,
  private val updatedView: TextView,
  private val contentView: View,
  private val listContainer: LinearLayout,
  private val chartContainer: LinearLayout,
  private val summaryContainer: LinearLayout,
  private val sourceView: TextView,
  private val moneyLabelView: TextView,
  private val periodView: TextView,
  private val label: TextView,
  private val kind: Int
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    when (kind) {
      0 -> {
        // collectLatest cancels an update that is still running when a newer state arrives, so the
        // views only ever settle on the latest state.
        fragment.viewModel.uiState.collectLatest(
          InsightsViewUpdater(
            fragment,
            summaryView,
            detailsView,
            salesView,
            revenueView,
            avgTicketView,
            itemsView,
            updatedView,
            contentView,
            listContainer,
            chartContainer,
            summaryContainer,
            sourceView,
            moneyLabelView,
            periodView,
            label,
            null
          )
        )
      }
      else -> {
        // repeatOnLifecycle cancels the inner collection when the view lifecycle drops below
        // STARTED and restarts it on the next start; this call suspends until the lifecycle is
        // destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(
          Lifecycle.State.STARTED,
          InsightsCollector(
            fragment,
            summaryView,
            detailsView,
            salesView,
            revenueView,
            avgTicketView,
            itemsView,
            updatedView,
            contentView,
            listContainer,
            chartContainer,
            summaryContainer,
            sourceView,
            moneyLabelView,
            periodView,
            label,
            0
          )
        )
      }
    }
  }
}
