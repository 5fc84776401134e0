/*
 * Holds the insights screen state and refreshes it from the repositories. loadInsights checks the
 * analytics license first, then asks the insights repository for a summary of the selected period
 * that leaves out dismissed recommendations. The state is exposed read-only as uiState, while the
 * mutable flow and the dismissed-id set stay public for listeners that update them directly.
 */
package app.insights

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.AiInsightsSummary
import app.model.InsightsPeriod
import app.repository.InsightsRepository
import app.repository.LicenseRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AiInsightsViewModel(
  private val aiInsightsRepository: InsightsRepository,
  private val preferences: LicenseRepository
) : ViewModel() {

  /**
   * Starts as loading, with an empty summary and the last-30-days period, so the screen shows
   * loading until the first load from init finishes.
   */
  val _uiState = MutableStateFlow(
    AiInsightsUiState(
      summary = AiInsightsSummary(),
      isLoading = true,
      isLocked = false,
      selectedPeriod = InsightsPeriod.LAST_30_DAYS,
      dismissedRecommendationIds = emptySet()
    )
  )
  val uiState: StateFlow<AiInsightsUiState> = _uiState.asStateFlow()

  /**
   * Grows as recommendations are dismissed and is never cleared here; each load passes it to the
   * repository and then publishes an immutable copy.
   */
  val dismissedIds = LinkedHashSet<String>()

  init {
    loadInsights()
  }

  /**
   * Loads insights for the currently selected period.
   */
  fun loadInsights() {
    viewModelScope.launch {
      // Every write in this coroutine copies this snapshot, so the period that gets stored is the
      // one that was selected when the load began.
      val current = _uiState.value
      val isLocked = !preferences.isAnalyticsUnlocked()
      _uiState.value = current.copy(isLoading = true, isLocked = isLocked)

      // A locked license skips the repository call and keeps the previous summary.
      if (isLocked) {
        _uiState.value = current.copy(isLoading = false, isLocked = true)
        return@launch
      }

      val summary = aiInsightsRepository.generateSummary(
        period = current.selectedPeriod,
        dismissedIds = dismissedIds
      )

      _uiState.value = current.copy(
        isLoading = false,
        isLocked = false,
        summary = summary,
        dismissedRecommendationIds = dismissedIds.toSet()
      )
    }
  }

  fun selectPeriod(period: InsightsPeriod) {
    val current = _uiState.value
    // Picking the current period again, for example LAST_30_DAYS at start, does nothing. A new
    // period is stored before loadInsights is called so that the load reads it.
    if (current.selectedPeriod == period) return
    _uiState.value = current.copy(selectedPeriod = period)
    loadInsights()
  }
}
