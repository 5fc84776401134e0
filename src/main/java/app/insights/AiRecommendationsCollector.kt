/*
 * Keeps the recommendations list in step with the view model. The outer instance repeats a kind 0
 * copy of itself while the view lifecycle is at least STARTED, and that copy re-renders the list
 * for every state.
 */
package app.insights

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Kind 0 renders the recommendations for every UI state; any other kind repeats the
 * kind 0 collection while the fragment's view lifecycle is at least STARTED.
 */
internal class AiRecommendationsCollector(
  private val fragment: AiRecommendationsFragment,
  private val layout: LinearLayout,
  private val view1: TextView,
  private val view2: TextView,
  private val kind: Int
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    when (kind) {
      0 -> {
        // selectedTab is read on each emission, so a tab chosen through RecommendationSendListener
        // stays applied to later states.
        fragment.requireViewModel().uiState.collectLatest { uiState ->
          fragment.renderRecommendations(
            uiState.summary,
            uiState.dismissedRecommendationIds,
            layout,
            view1,
            view2,
            fragment.selectedTab
          )
        }
      }
      else -> {
        // The inner collection is cancelled when the view stops and restarted on the next start;
        // this call suspends until the lifecycle is destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(
          Lifecycle.State.STARTED,
          AiRecommendationsCollector(
            fragment,
            layout,
            view1,
            view2,
            0
          )
        )
      }
    }
  }
}
