/*
 * Immutable snapshot of the insights screen, replaced through copy on every change.
 */
package app.insights

import app.model.AiInsightsSummary
import app.model.InsightsPeriod

data class AiInsightsUiState(
  val summary: AiInsightsSummary,
  val isLoading: Boolean,
  val isLocked: Boolean,
  val selectedPeriod: InsightsPeriod,
  val dismissedRecommendationIds: Set<String>
)
