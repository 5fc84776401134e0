/*
 * Gets view-model plumbing from the activity hosting the insights fragment, so a view model built
 * from it is scoped to that activity rather than to the fragment.
 */
package app.insights

import com.oblelin.datafleepos.ui.insights.AiInsightsFragment

/**
 * Supplies the hosting activity's view-model store (kind 0), default creation extras (kind 1)
 * or default view-model factory (any other kind).
 */
internal class InsightsActivityLookup(
  private val fragment: AiInsightsFragment,
  private val kind: Int
) : () -> Any {
  /**
   * requireActivity throws IllegalStateException when the fragment is not attached.
   */
  override fun invoke(): Any =
    when (kind) {
      0 -> fragment.requireActivity().viewModelStore
      1 -> fragment.requireActivity().defaultViewModelCreationExtras
      else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
