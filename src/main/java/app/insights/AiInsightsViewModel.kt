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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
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
      // The writes before the load copy this snapshot. The summary is written onto the state as it
      // is then, and only while the period selected when the load began is still the selected one.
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

      _uiState.update {
        if (it.selectedPeriod != current.selectedPeriod) it
        else it.copy(
          isLoading = false,
          isLocked = false,
          summary = summary,
          dismissedRecommendationIds = dismissedIds.toSet()
        )
      }
    }
  }

  /** The insights screen's period chips. */
  enum class PeriodMode(val period: InsightsPeriod) {
    WEEK(InsightsPeriod.LAST_7_DAYS),
    LAST_30_DAYS(InsightsPeriod.LAST_30_DAYS),
    MONTH(InsightsPeriod.THIS_MONTH)
  }

  /** One card of the insights screen: a title and its explanation. */
  data class InsightItem(val title: String, val description: String)

  /** What the insights screen's headline and card lists show. */
  sealed class InsightsState {
    object Loading : InsightsState()
    data class Error(val message: String) : InsightsState()
    data class Success(
      val summary: String,
      val primaryFocus: String,
      val needsAttention: List<InsightItem>,
      val topMovers: List<String>,
      val opportunities: List<InsightItem>
    ) : InsightsState()
  }

  /** The key figures of the selected period. */
  data class DashboardMetrics(
    val totalProfit: Double,
    val totalRevenue: Double,
    val totalReceipts: Int,
    val avgSaleValue: Double,
    val activeProducts: Int
  )

  /**
   * The summary as the screen reads it: loading, locked (as an error message), or the advisor's
   * first point as the summary, the sales change as the focus, low-stock predictions and
   * low performers as items needing attention, the best sellers as movers and the
   * recommendations as opportunities.
   */
  val insights: Flow<InsightsState> = uiState.map { state ->
    val summary = state.summary
    when {
      state.isLoading -> InsightsState.Loading
      state.isLocked -> InsightsState.Error("AI insights are included with the paid plan. Upgrade to unlock them.")
      else -> InsightsState.Success(
        summary = summary.storeAdvisorBulletPoints.firstOrNull()
          ?: "${summary.saleCount} sales in ${summary.period.label.lowercase(Locale.getDefault())}",
        primaryFocus = summary.salesDeclineExplanation
          ?: summary.salesChangePercent?.let { String.format(Locale.getDefault(), "Sales %+.1f%% on the previous period", it) }
          ?: "",
        needsAttention = summary.inventoryPredictions.map { prediction ->
          InsightItem(
            prediction.productName,
            prediction.estimatedDaysLeft?.let { "About $it days of stock left" } ?: "Low stock"
          )
        } + summary.lowPerformingItems.map { InsightItem(it.productName, "Selling slowly this period") },
        topMovers = summary.topItems.map { it.productName },
        opportunities = summary.recommendations.map { InsightItem(it.title, it.suggestedAction) }
      )
    }
  }

  val metrics: Flow<DashboardMetrics?> = uiState.map { state ->
    val summary = state.summary
    if (state.isLoading && summary.saleCount == 0) null
    else DashboardMetrics(summary.totalProfit, summary.totalSales, summary.saleCount, summary.averageSale, summary.activeProductCount)
  }

  /** The share (0 to 1) of the period's items whose cost is known, so profit covers them. */
  val profitCompleteness: Flow<Float> = uiState.map { state ->
    val coverage = state.summary.profitCoverage
    if (coverage.totalItemCount == 0) 0f else coverage.pricedItemCount.toFloat() / coverage.totalItemCount
  }

  val lastUpdated: Flow<String> = uiState.map { state ->
    "Updated " + SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(Date(state.summary.generatedAt))
  }

  fun setPeriod(mode: PeriodMode) = selectPeriod(mode.period)

  fun selectPeriod(period: InsightsPeriod) {
    val current = _uiState.value
    // Picking the current period again, for example LAST_30_DAYS at start, does nothing. A new
    // period is stored before loadInsights is called so that the load reads it.
    if (current.selectedPeriod == period) return
    _uiState.value = current.copy(selectedPeriod = period)
    loadInsights()
  }
}
