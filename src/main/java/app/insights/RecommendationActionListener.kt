/*
 * Handles the two actions on a recommendation card. Kind 0 hides the recommendation by adding its
 * id to the view model's dismissed set. Any other kind opens the recommendation's target
 * destination and passes its bundle arguments as strings.
 */
package app.insights

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import app.model.RecommendationItem
import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment

/**
 * Kind 0 dismisses the recommendation; any other kind navigates to its target destination.
 */
internal class RecommendationActionListener(
  private val fragment: AiRecommendationsFragment,
  private val recommendation: RecommendationItem,
  private val kind: Int
) : View.OnClickListener {
  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
        val vm = fragment.requireViewModel()
        vm.dismissedIds.add(recommendation.id)
        // Publishing a state copy with the new id set lets collectors re-render without a reload;
        // dismissing the same id twice leaves the set unchanged.
        vm._uiState.value = vm._uiState.value.copy(dismissedRecommendationIds = vm.dismissedIds.toSet())
      }
      else -> {
        // A recommendation with no target destination makes the click do nothing.
        val destination = recommendation.targetDestinationId ?: return
        val controller = fragment.findNavController()
        val bundle = Bundle().apply {
          recommendation.targetBundleArgs.forEach { (key, value) ->
            if (key == "product_id") {
              putString("product_id", value.toString())
            } else {
              putString(key, value.toString())
            }
          }
        }
        // runCatching drops any navigation failure, such as a destination the graph does not know,
        // so the click then does nothing.
        runCatching {
          // With no arguments, the navigate overload without a bundle is used.
          if (bundle.isEmpty) {
            controller.navigate(destination)
          } else {
            controller.navigate(destination, bundle)
          }
        }
      }
    }
  }
}
