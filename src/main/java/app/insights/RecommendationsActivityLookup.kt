/*
 * Gets view-model plumbing from the activity hosting the recommendations fragment, so its view
 * model is activity-scoped and shared with other fragments of that activity.
 */
package app.insights

import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment

/**
 * Supplies the hosting activity's view-model store (kind 0), default creation extras (kind 1)
 * or default view-model factory (any other kind).
 */
internal class RecommendationsActivityLookup(
  private val fragment: AiRecommendationsFragment,
  private val kind: Int
) : () -> Any {
  override fun invoke(): Any =
    when (kind) {
      0 -> fragment.requireActivity().viewModelStore
      1 -> fragment.requireActivity().defaultViewModelCreationExtras
      else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
