/*
 * Handles clicks for two screens through one listener class. Kinds 0 to 3 switch the
 * recommendations tab: they store the tab key on the fragment, re-highlight the four tab views and
 * re-render the list from the view model's current state. Kind 4 checks a typed support message
 * and sends it in a coroutine. The private constructor keeps everything in untyped slots. Each
 * public constructor fixes which object goes into which slot, and onClick casts the slots back
 * according to the kind.
 */
package app.insights

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.messages.SendMessageTask
import app.support.SupportRequestDetailFragment
import com.oblelin.datafleepos.ui.insights.AiRecommendationsFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

/**
 * Click listener shared by the recommendation tabs (kinds 0-3) and the support
 * message send button (kind 4).
 */
internal class RecommendationSendListener private constructor(
  private val kind: Int,
  private val source: Any,
  private val view1: TextView,
  private val layout: View,
  private val view2: TextView,
  private val view3: TextView,
  private val ownerOrTab: Any,
  private val firstTextOrTab: Any,
  private val secondTextOrTab: Any
) : View.OnClickListener {

  /**
   * Tab constructor: view1 is given the kind's own position in highlightTab, layout is the list
   * container, view2 and view3 go to renderRecommendations, and view4 to view6 fill the other
   * three tab positions.
   */
  constructor(
    fragment: AiRecommendationsFragment,
    view1: TextView,
    layout: LinearLayout,
    view2: TextView,
    view3: TextView,
    view4: TextView,
    view5: TextView,
    view6: TextView,
    kind: Int
  ) : this(
    kind,
    fragment,
    view1,
    layout,
    view2,
    view3,
    view4,
    view5,
    view6
  )

  /**
   * Send constructor, always kind 4. The input goes into source and the button into the view3
   * slot. The owner and both strings go into the three Any slots, and view and view2 go into view1
   * and view2.
   */
  constructor(
    input: TextInputEditText,
    button: MaterialButton,
    owner: SupportRequestDetailFragment,
    primaryText: String,
    secondaryText: String,
    layout: View,
    view: TextView,
    view2: TextView,
  ) : this(
    4,
    input,
    view,
    layout,
    view2,
    button,
    owner,
    primaryText,
    secondaryText
  )

  /**
   * The clicked view passed in is not used; every branch works only on the stored slots.
   */
  override fun onClick(view: View) {
    when (kind) {
      0 -> {
        val fragment = source as AiRecommendationsFragment
        val container = layout as LinearLayout
        val otherTab1 = ownerOrTab as TextView
        val otherTab2 = firstTextOrTab as TextView
        val otherTab3 = secondTextOrTab as TextView
        // The tab key is stored before rendering so that both this render and later state
        // collections, which read selectedTab, filter by it.
        fragment.selectedTab = "TODO_TODAY"
        // Here view1 takes the first of the four tab positions. Kinds 1 to 3 put it second, third
        // or fourth, with the stored tabs in their order around it.
        AiRecommendationsFragment.highlightTab(view1, otherTab1, otherTab2, otherTab3, fragment, view1)
        // Renders from the current state value without starting a reload, so switching tabs only
        // refilters the summary already loaded.
        val summary = fragment.requireViewModel().uiState.value.summary
        val dismissedIds = fragment.requireViewModel().uiState.value.dismissedRecommendationIds
        fragment.renderRecommendations(
          summary,
          dismissedIds,
          container,
          view2,
          view3,
          fragment.selectedTab
        )
      }
      1 -> {
        val fragment = source as AiRecommendationsFragment
        val container = layout as LinearLayout
        val otherTab1 = ownerOrTab as TextView
        val otherTab2 = firstTextOrTab as TextView
        val otherTab3 = secondTextOrTab as TextView
        fragment.selectedTab = "PRODUCTS"
        AiRecommendationsFragment.highlightTab(otherTab1, view1, otherTab2, otherTab3, fragment, view1)
        val summary = fragment.requireViewModel().uiState.value.summary
        val dismissedIds = fragment.requireViewModel().uiState.value.dismissedRecommendationIds
        fragment.renderRecommendations(
          summary,
          dismissedIds,
          container,
          view2,
          view3,
          fragment.selectedTab
        )
      }
      2 -> {
        val fragment = source as AiRecommendationsFragment
        val container = layout as LinearLayout
        val otherTab1 = ownerOrTab as TextView
        val otherTab2 = firstTextOrTab as TextView
        val otherTab3 = secondTextOrTab as TextView
        fragment.selectedTab = "SALES"
        AiRecommendationsFragment.highlightTab(otherTab1, otherTab2, view1, otherTab3, fragment, view1)
        val summary = fragment.requireViewModel().uiState.value.summary
        val dismissedIds = fragment.requireViewModel().uiState.value.dismissedRecommendationIds
        fragment.renderRecommendations(
          summary,
          dismissedIds,
          container,
          view2,
          view3,
          fragment.selectedTab
        )
      }
      3 -> {
        val fragment = source as AiRecommendationsFragment
        val container = layout as LinearLayout
        val otherTab1 = ownerOrTab as TextView
        val otherTab2 = firstTextOrTab as TextView
        val otherTab3 = secondTextOrTab as TextView
        fragment.selectedTab = "INVENTORY"
        AiRecommendationsFragment.highlightTab(otherTab1, otherTab2, otherTab3, view1, fragment, view1)
        val summary = fragment.requireViewModel().uiState.value.summary
        val dismissedIds = fragment.requireViewModel().uiState.value.dismissedRecommendationIds
        fragment.renderRecommendations(
          summary,
          dismissedIds,
          container,
          view2,
          view3,
          fragment.selectedTab
        )
      }
      else -> {
        val inputView = source as TextInputEditText
        val sendButton = view3 as MaterialButton
        val owner = ownerOrTab as SupportRequestDetailFragment
        val primaryText = firstTextOrTab as String
        val secondaryText = secondTextOrTab as String
        // A null Editable becomes an empty string, and surrounding whitespace is trimmed before
        // both the blank check and the send.
        val text: String = inputView.text?.toString()?.trim() ?: ""
        // Blank input, for example only spaces, shows an error on the field and sends nothing.
        if (text.isBlank()) {
          inputView.error = "Please type a message before sending"
          inputView.requestFocus()
        } else {
          // The button is disabled first so a second tap cannot launch another send while
          // SendMessageTask runs.
          sendButton.isEnabled = false
          sendButton.text = "Sending..."
          // Launched in the view lifecycle scope, so the send is cancelled if the fragment's view
          // is destroyed.
          owner.viewLifecycleOwner.lifecycleScope.launch(
            block = SendMessageTask(
              owner,
              primaryText,
              secondaryText,
              text,
              sendButton,
              layout,
              view1,
              inputView,
              view2
            )
          )
        }
      }
    }
  }
}
